/*
 * Encodes the payload with the server Json settings and hands it to the shared client.
 */
package net.belteria.common.http.request

import io.ktor.http.HttpMethod
import kotlinx.serialization.KSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.util.jsonNonstrict

/** A POST of [payload] as JSON (no body when it is null) whose JSON answer is read with [responseSerializer]. */
abstract class JsonPostHttpRequest<P, R>(val payload: P?) {
    abstract val path: String
    abstract val logTag: String
    abstract val payloadSerializer: KSerializer<P>
    abstract val responseSerializer: KSerializer<R>

    /**
     * A null payload sends neither a body nor Content-Type, and the answer is still decoded, a
     * blank one as "{}". An encoding error is thrown, not returned as a Failure.
     */
    suspend fun run(fullUrl: String, headers: Map<String, String>?, auth: BelteriaAuth?): BelteriaHttpResult<R> =
        BelteriaHttpClient.run(
            HttpMethod.Post, fullUrl, headers, auth,
            payload?.let { jsonNonstrict.encodeToString(payloadSerializer, it) }, responseSerializer, logTag
        )
}
