/*
 * Fetches, with a GET, the lines subscribed to notifications on one channel. The response is
 * decoded as a list of NotificationLine.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.GetHttpRequest
import net.belteria.push.data.NotificationLine

class GetSubscribedLinesRequest(channel: String)
    : GetHttpRequest<List<NotificationLine>>() {

    /**
     * Fixed at construction, with the channel inserted unescaped; channel "abc" gives
     * "/Subscription/abc/Service".
     */
    override val path =  "/Subscription/$channel/Service"
    override val logTag: String  = "GetSubscribedLinesRequest"

    override val responseSerializer: KSerializer<List<NotificationLine>>
    get() = ListSerializer(NotificationLine.serializer())

    /**
     * Plain string concatenation, so a baseUrl ending in "/" produces a double slash before
     * Subscription.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<NotificationLine>> =
        this.run(baseUrl + path, null, auth)
}
