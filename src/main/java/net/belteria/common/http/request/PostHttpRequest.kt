/*
 * Sends an HTTP POST whose body comes from the subclass, using the shared client inherited from
 * BelteriaHttpRequest. There are two ways to address the call: a host with a path and query
 * parameters, or one full URL. In both, null headers become an empty map, and generateBody runs
 * again on every call.
 */
package net.belteria.common.http.request

import kotlinx.serialization.KSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse

abstract class PostHttpRequest<PayloadType, ResponseType>(
    val payload: PayloadType?
): BelteriaHttpRequest<ResponseType>() {

    /**
     * This class never reads it; each concrete request only declares here how its payload type is
     * serialized.
     */
    protected abstract val payloadSerializer: KSerializer<PayloadType>

    /**
     * Called once per request invocation, and its result is handed to the client as the body.
     */
    abstract fun generateBody(): Any

    /**
     * Splits the path into segments and drops empty ones, so "/Subscription/abc//Stop/" becomes
     * [Subscription, abc, Stop]. A null path gives no segments.
     */
    override suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>?,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse =
        client.post(
            host = host,
            pathParts = path?.split("/")?.filter { it.isNotEmpty() } ?: emptyList(),
            queryParameters = queryParameters ?: emptyMap(),
            headers = headers ?: emptyMap(),
            auth = auth,
            body = generateBody(),
            returnType = httpResponseReturnType,
            httpProtocol = httpProtocol,
            contentType = httpContentType
        )

    /**
     * This overload takes no query parameters; any must already be in fullUrl.
     */
    override suspend fun request(fullUrl: String, headers: Map<String, String>?, auth: BelteriaAuth?): BelteriaHttpResponse =
        client.post(
            fullUrl = fullUrl,
            headers = headers ?: emptyMap(),
            auth = auth,
            body = generateBody(),
            returnType = httpResponseReturnType,
            contentType = httpContentType
        )
}
