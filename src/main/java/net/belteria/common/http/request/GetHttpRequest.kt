/*
 * Subclasses give the log tag and the answer serializer. run sends a GET without a body to the URL
 * the caller passes, so the answer is always decoded, a blank one as "{}".
 */
package net.belteria.common.http.request

import io.ktor.http.HttpMethod
import kotlinx.serialization.KSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult

/** A GET whose JSON answer is read with [responseSerializer]. */
abstract class GetHttpRequest<R> {
    abstract val path: String
    abstract val logTag: String
    abstract val responseSerializer: KSerializer<R>

    suspend fun run(fullUrl: String, headers: Map<String, String>?, auth: BelteriaAuth?): BelteriaHttpResult<R> =
        BelteriaHttpClient.run(HttpMethod.Get, fullUrl, headers, auth, null, responseSerializer, logTag)
}
