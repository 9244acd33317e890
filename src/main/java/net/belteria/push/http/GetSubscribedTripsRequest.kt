/*
 * Retrieves the connections or trips subscribed on a channel with a GET. The body is decoded as a
 * list of NotificationConnectionOrTrip.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.GetHttpRequest
import net.belteria.push.data.NotificationConnectionOrTrip

class GetSubscribedTripsRequest(channel: String)
    : GetHttpRequest<List<NotificationConnectionOrTrip>>() {

    /**
     * Channel "abc" yields "/Subscription/abc/Trip", which is appended directly to the caller's
     * base URL in run.
     */
    override val path =  "/Subscription/$channel/Trip"
    override val logTag: String  = "GetSubscribedTripsRequest"

    override val responseSerializer: KSerializer<List<NotificationConnectionOrTrip>>
        get() = ListSerializer(NotificationConnectionOrTrip.serializer())

    /**
     * Sends no extra headers; auth is required here.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<NotificationConnectionOrTrip>> =
        this.run(baseUrl + path, null, auth)
}
