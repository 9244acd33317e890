/*
 * Sends sync requests as Ktor resource-typed POSTs and wraps the decoded reply with its numeric
 * status code. Both calls get a client through the private helper, send the DTO as the body, then
 * read the reply; they differ only in the resource class they target.
 */
package de.rendavia.mobileservice.sync

import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.sync.dto.SyncRequestDto
import de.rendavia.mobileservice.sync.dto.SyncResponseDto
import de.rendavia.mobileservice.sync.resource.SyncResource
import de.rendavia.mobileservice.sync.resource.SyncResource2
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

class SyncRequestHandlerImpl(private val client: ClientProvider) : SyncRequestHandler {

    override suspend fun sync(dto: SyncRequestDto?, authProvider: AuthProvider?): MobileServiceResponse.ResponseResult<SyncResponseDto> {
        val response = client(authProvider).post(SyncResource()) {
            setBody(dto)
        }
        // The body is decoded as SyncResponseDto whatever the status, so an error reply must still
        // fit that type; status.value is the integer code, such as 200.
        return MobileServiceResponse.ResponseResult(
            response.body<SyncResponseDto>(),
            response.status.value,
        )
    }

    override suspend fun sync2(dto: SyncRequestDto?, authProvider: AuthProvider?): MobileServiceResponse.ResponseResult<SyncResponseDto> {
        val response = client(authProvider).post(SyncResource2()) {
            setBody(dto)
        }
        return MobileServiceResponse.ResponseResult(
            response.body<SyncResponseDto>(),
            response.status.value,
        )
    }

    /**
     * Without an auth provider, the client that sends the session's auth.
     */
    private fun client(authProvider: AuthProvider?) = authProvider?.let { client.getClient(it) } ?: client.getClient()
}
