/*
 * Unlike the other request classes it is not generic: its payload is Any? and its serializers are
 * star-typed, so run returns a result of unknown type. With no response serializer, the success
 * value is Unit.
 */
package net.belteria.common.http.request

import io.ktor.http.HttpMethod
import kotlinx.serialization.KSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.util.jsonNonstrict

/**
 * A DELETE, with [payload] as its JSON body unless it is null; the answer is read with the
 * response serializer, or taken as Unit when there is none.
 */
abstract class JsonDeleteHttpRequest(val payload: Any?) {
    abstract val path: String
    abstract val logTag: String
    abstract fun getPayloadSerializer(): KSerializer<*>
    abstract fun getResponseSerializer(): KSerializer<*>?

    suspend fun run(fullUrl: String, headers: Map<String, String>?, auth: BelteriaAuth?): BelteriaHttpResult<*> {
        // The cast lets any payload reach the encoder. A serializer that does not match the
        // payload's type fails at encoding, and that exception leaves run rather than becoming a
        // Failure.
        @Suppress("UNCHECKED_CAST")
        val body = payload?.let { jsonNonstrict.encodeToString(getPayloadSerializer() as KSerializer<Any>, it) }
        return BelteriaHttpClient.run(HttpMethod.Delete, fullUrl, headers, auth, body, getResponseSerializer(), logTag)
    }
}
