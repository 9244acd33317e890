/*
 * The products and messages handlers use this to read static files with a per-request Basic login
 * in place of the customer auth.
 */
package de.rendavia.mobileservice.core.staticrequest

import de.rendavia.mobileservice.core.AuthHeader
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Fetches the backend's static files (the same for every customer) by name. They sit behind an
 * htaccess login: the request carries the Base64 token of it as HTTP Basic authorization instead
 * of the customer's auth (an empty token sends none).
 */
internal class StaticRequestHandler(private val client: ClientProvider, private val json: Json) {

    suspend fun <T> getStatic(name: String, htaccess: String, serializer: KSerializer<T>): ResponseResult<T> {
        // A new AuthProvider is built on each call, so the token goes only to the client made for
        // this request.
        val basicAuth = object : AuthProvider {
            override suspend fun getAuth(): List<AuthHeader> =
                if (htaccess.isEmpty()) emptyList() else listOf(AuthHeader(HttpHeaders.Authorization, "Basic $htaccess"))
        }
        // use closes that client once the body is read, even when the request throws.
        return client.getClient(basicAuth).use { httpClient ->
            val response = httpClient.post(StaticResource(name)) { setBody("{}") }
            // The body is read as text and decoded with the given serializer and Json, so T needs
            // no reified type.
            ResponseResult(json.decodeFromString(serializer, response.bodyAsText()), response.status.value)
        }
    }
}
