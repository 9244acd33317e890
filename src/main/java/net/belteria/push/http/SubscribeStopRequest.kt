/*
 * Sends a list of stop payloads as a JSON POST to a channel-specific subscription stop path and
 * decodes the reply as a list of longs. Payloads can be built directly from NotificationStop
 * values.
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
import net.belteria.push.data.NotificationStop
import net.belteria.push.data.TimeFilter

/**
 * channel is used only to build path, while payload goes to the superclass as the request body.
 */
class SubscribeStopRequest(channel: String, payload: List<Payload>) : JsonPostHttpRequest<List<SubscribeStopRequest.Payload>, List<Long>>(payload) {

    override val logTag: String = "SubscribeStopRequest"

    override val payloadSerializer: KSerializer<List<Payload>>
        get() = ListSerializer(Payload.serializer())
    override val responseSerializer: KSerializer<List<Long>>
        get() = ListSerializer(Long.serializer())

    /**
     * The channel is inserted as-is, so channel "news" gives "/Subscription/news/Stop".
     */
    override val path = "/Subscription/$channel/Stop"

    /**
     * The strings are joined without a separator, so a baseUrl ending in a slash yields a double
     * slash. This passes null for the inherited run's second argument.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<Long>>
        = run(baseUrl + path, null, auth)

    /**
     * The JSON keys are capitalized as "Key", "Name" and "Times". Key and name may serialize as
     * null.
     */
    @Serializable
    data class Payload(
        @SerialName("Key") val key: String?,
        @SerialName("Name") val name: String?,
        @SerialName("Times") val times: List<TimeFilter>
    ) {
        constructor(notificationStop: NotificationStop):
            this(notificationStop.key, notificationStop.name, notificationStop.times)
    }
}
