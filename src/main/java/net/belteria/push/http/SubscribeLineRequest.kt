/*
 * Subscribes a channel to one or more lines by POSTing a list of Payload entries to the channel's
 * Service subscription path. The reply is decoded as a list of Long values.
 * GetSubscribedLinesRequest uses the same path with GET to read the subscriptions back.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.JsonPostHttpRequest
import net.belteria.push.data.NotificationLine
import net.belteria.push.data.TimeFilter

class SubscribeLineRequest(
    channel: String,
    payload: List<SubscribeLineRequest.Payload>
) : JsonPostHttpRequest<List<SubscribeLineRequest.Payload>, List<Long>>(payload) {

    /**
     * Serial names are capitalized, so an entry is encoded as {"Key":…,"Name":…,"Times":[…]}
     * regardless of the Kotlin property names.
     */
    @Serializable
    data class Payload(
        @SerialName("Key")
        val key: String,

        @SerialName("Name")
        val name: String,

        @SerialName("Times")
        val times: List<TimeFilter>
    ) {
        /**
         * Copies key, name and times from a NotificationLine, for example one returned by
         * GetSubscribedLinesRequest, so it can be sent again as a subscription.
         */
        constructor(notificationLine: NotificationLine): this(
            key = notificationLine.key,
            name = notificationLine.name,
            times = notificationLine.times
        )
    }


    /**
     * Same path as the GET in GetSubscribedLinesRequest.
     */
    override val path =  "/Subscription/$channel/Service"
    override val logTag: String  = "SubscribeLineRequest"

    override val payloadSerializer: KSerializer<List<Payload>>
        get() = ListSerializer(Payload.serializer())

    /**
     * The reply is read as a list of Long values.
     */
    override val responseSerializer: KSerializer<List<Long>>
        get() = ListSerializer(Long.serializer())

    /**
     * No extra headers are added, and auth is required.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<Long>> =
        this.run(baseUrl + path, null, auth)
}
