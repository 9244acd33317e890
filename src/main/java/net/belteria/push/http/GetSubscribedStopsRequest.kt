/*
 * Reads the stops subscribed on a channel through a GET to its Stop subscription path. The
 * response is decoded as a list of NotificationStop.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.GetHttpRequest
import net.belteria.push.data.NotificationStop

class GetSubscribedStopsRequest(channel: String)
    : GetHttpRequest<List<NotificationStop>>() {

    /**
     * Built once from the channel, so a new instance is needed for each channel.
     */
    override val path =  "/Subscription/$channel/Stop"
    override val logTag: String  = "GetSubscribedStopsRequest"

    override val responseSerializer: KSerializer<List<NotificationStop>>
        get() = ListSerializer(NotificationStop.serializer())

    /**
     * Joins baseUrl and path as text, sends no extra headers, and passes the auth through
     * unchanged.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<NotificationStop>> =
        this.run(baseUrl + path, null, auth)
}
