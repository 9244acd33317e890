/*
 * Fetches tickets by posting the TicketRequestDto as the body to /tickets, on a client that
 * carries the headers of the given AuthProvider. It returns the decoded TicketResponseDto together
 * with the raw HTTP status code. No status is checked here, so the caller decides what a
 * non-success code means.
 */
package de.rendavia.mobileservice.ticket

import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.ticket.dto.TicketRequestDto
import de.rendavia.mobileservice.ticket.dto.TicketResponseDto
import de.rendavia.mobileservice.ticket.resource.TicketResource
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

class TicketRequestHandlerImpl(private val client: ClientProvider) : TicketRequestHandler {
    override suspend fun getTickets(dto: TicketRequestDto, authProvider: AuthProvider): MobileServiceResponse.ResponseResult<TicketResponseDto> {
        // The client is built for this call's auth, so it is closed once the reply is read.
        return client.getClient(authProvider).use { httpClient ->
            val response = httpClient.post(TicketResource()) { setBody(dto) }
            // The body is read inside use, so it is decoded before the client is closed.
            MobileServiceResponse.ResponseResult(response.body<TicketResponseDto>(), response.status.value)
        }
    }
}
