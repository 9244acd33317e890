/*
 * Every request class funnels into run, which sends through send and sorts the outcome into three
 * cases. If the exchange threw, the code is -1. If the server answered outside 2xx, the code is
 * its status, with a message picked by errorMessage. A 2xx answer is either decoded or fails to
 * decode. One lazily built client is shared by all requests, and each step logs under the caller's
 * tag.
 */
package net.belteria.common.http.request

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import net.belteria.common.error.CommonError
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.logger.Logging
import net.belteria.common.util.jsonNonstrict

/** The exchange shared by the request classes: sends one request and decodes the answer. */
internal object BelteriaHttpClient {
    /**
     * expectSuccess false keeps error statuses from throwing, so they reach the status check in
     * run.
     */
    private val client by lazy { HttpClient(OkHttp) { expectSuccess = false } }
    private val logger = Logging.logger("BelteriaHttp")

    suspend fun <R> run(
        method: HttpMethod,
        fullUrl: String,
        headers: Map<String, String>?,
        auth: BelteriaAuth?,
        body: String?,
        responseSerializer: KSerializer<R>?,
        logTag: String,
    ): BelteriaHttpResult<R> {
        val response = try {
            send(method, fullUrl, headers, auth, body)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation still stops the caller instead of becoming a
            // failure result.
            throw e
        } catch (e: Exception) {
            logger.error(logTag) { "${method.value} $fullUrl failed: $e" }
            // Only failures of send land here, including a body that cannot be read.
            return BelteriaHttpResult.Failure(CommonError(-1, e.message ?: e.toString()))
        }
        logger.trace(logTag) { "${method.value} $fullUrl: ${response.status}" }
        if (!response.isSuccessful) {
            // For example, status 401 with body {"error_description":"expired"} gives
            // CommonError(401, "expired").
            return BelteriaHttpResult.Failure(CommonError(response.status, errorMessage(response.body)))
        }
        return try {
            // A null serializer yields Unit, so callers pass null only where R is Unit. A blank
            // body decodes as "{}", which succeeds for types whose fields all have defaults.
            @Suppress("UNCHECKED_CAST")
            val value = if (responseSerializer == null) Unit as R
            else jsonNonstrict.decodeFromString(responseSerializer, response.body.ifBlank { "{}" })
            BelteriaHttpResult.Success(value)
        } catch (e: Exception) {
            logger.error(logTag) { "${method.value} $fullUrl: unreadable answer: $e" }
            // Keeps the 2xx status as the code, which tells this case apart from a -1 exchange
            // failure.
            BelteriaHttpResult.Failure(CommonError(response.status, "Unreadable answer: ${e.message}"))
        }
    }

    private suspend fun send(
        method: HttpMethod,
        fullUrl: String,
        headers: Map<String, String>?,
        auth: BelteriaAuth?,
        body: String?,
    ): BelteriaHttpResponse {
        val response = client.request(fullUrl) {
            this.method = method
            headers?.forEach { (name, value) -> header(name, value) }
            auth?.let { header("Authorization", it.authorizationHeader) }
            // Content-Type is set only when there is a body, so GETs carry none.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        return BelteriaHttpResponse(response.status.value, response.bodyAsText())
    }

    /** The message of an error answer: its "message" or "error_description", else the body. */
    private fun errorMessage(body: String): String {
        val json = runCatching { jsonNonstrict.parseToJsonElement(body) as? JsonObject }.getOrNull()
        // Keys are tried in this order and only primitive values count: {"error":"invalid_grant"}
        // gives invalid_grant. A body that is not a JSON object, an empty one included, is
        // returned whole.
        val message = listOf("message", "error_description", "error")
            .firstNotNullOfOrNull { (json?.get(it) as? JsonPrimitive)?.content }
        return message ?: body
    }
}
