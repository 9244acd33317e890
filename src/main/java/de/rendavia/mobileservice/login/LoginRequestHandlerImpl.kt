/*
 * Sends login and logout calls to the mobile service through the shared Ktor client wrapper. Login
 * gets a client with an auth provider that yields no headers, posts the request DTO, and wraps the
 * decoded reply, the status code and the major-customer flag. Logout posts an empty JSON object on
 * the default client and keeps only the status code.
 */
package de.rendavia.mobileservice.login

import de.rendavia.mobileservice.core.AuthHeader
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.MobileServiceKtorClient
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.core.MobileServiceResponse.AuthorizationEndpointResult
import de.rendavia.mobileservice.core.MobileServiceResponse.EmptyResponse
import de.rendavia.mobileservice.core.isMajorCustomer
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mobileservice.login.dto.LoginResponseDto
import de.rendavia.mobileservice.login.resource.LoginResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse

internal class LoginRequestHandlerImpl(private val client: MobileServiceKtorClient) : LoginRequestHandler {
    override suspend fun login(dto: LoginRequestDto): MobileServiceResponse.AuthorizationEndpointResult<LoginResponseDto> {
        // The login request itself is sent without any auth headers, on a client of its own that
        // is closed once the reply is read
        return client.getClient(object : AuthProvider {
            override suspend fun getAuth(): List<AuthHeader> {
                return emptyList()
            }
        }).use { httpClient ->
            val httpResponse: HttpResponse = httpClient.post(LoginResource.LOGIN()) { setBody(dto) }
            // The body is decoded inside the use block, so it is read before the one-off client is
            // closed.
            AuthorizationEndpointResult(httpResponse.body<LoginResponseDto>(), httpResponse.status.value, httpResponse.isMajorCustomer())
        }
    }

    override suspend fun logout(): MobileServiceResponse.EmptyResponse {
        // The default getClient() is used here, so this call carries whatever auth that client
        // adds, unlike login.
        val httpResponse = client.getClient().post(LoginResource.LOGOUT()) { setBody("{}") }
        return EmptyResponse(httpResponse.status.value)
    }
}
