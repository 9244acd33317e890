/*
 * Posts the request body to /tconnect/authorize on a client that sends no auth headers. It wraps
 * the decoded reply, the HTTP status and the major-customer flag in an
 * AuthorizationEndpointResult. use closes the client when the block ends, whether it returns or
 * throws.
 */
package de.rendavia.mobileservice.tconnect

import de.rendavia.mobileservice.core.AuthHeader
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.AuthorizationEndpointResult
import de.rendavia.mobileservice.core.isMajorCustomer
import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeRequestDto
import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeResponseDto
import de.rendavia.mobileservice.tconnect.resource.TConnectResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class TConnectRequestHandlerImpl(private val client: ClientProvider) : TConnectRequestHandler {
    override suspend fun authorize(dto: TConnectAuthorizeRequestDto): AuthorizationEndpointResult<TConnectAuthorizeResponseDto> {
        // Like the login, the authorization is sent without any auth headers, on a client of its
        // own that is closed once the reply is read
        return client.getClient(object : AuthProvider {
            // An empty list, so no credentials go with this call.
            override suspend fun getAuth(): List<AuthHeader> = emptyList()
        }).use { httpClient ->
            val httpResponse = httpClient.post(TConnectResource.AUTHORIZE()) { setBody(dto) }
            // The body is decoded into the declared TConnectAuthorizeResponseDto while the client
            // is still open, which is why the result is built inside use.
            AuthorizationEndpointResult(httpResponse.body(), httpResponse.status.value, httpResponse.isMajorCustomer())
        }
    }
}
