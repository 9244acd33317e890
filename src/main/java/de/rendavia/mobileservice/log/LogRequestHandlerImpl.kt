/*
 * Posts log messages with the default client and returns just the status, never decoding a body.
 */
package de.rendavia.mobileservice.log

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.log.dto.LogRequestDto
import de.rendavia.mobileservice.log.resource.LogResource
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

class LogRequestHandlerImpl(private val client: ClientProvider) : LogRequestHandler {
    override suspend fun sendMessage(dto: LogRequestDto): MobileServiceResponse.EmptyResponse {
        val response = client.getClient().post(LogResource()) {
            // Turns off throwing on non-2xx replies, so e.g. a 500 comes back as
            // EmptyResponse(500) instead of an exception.
            expectSuccess = false
            setBody(dto)
        }
        return MobileServiceResponse.EmptyResponse(response.status.value)
    }
}
