/*
 * Builds a request that sends a JSON array of trip subscriptions through JsonPostHttpRequest to
 * the channel's Trip subscription path, and decodes the reply as a JSON array of Long values. The
 * channel is fixed into the path at construction. Payload entries serialize under capitalized
 * field names. run puts the base URL in front of the path before handing off to the base class.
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
import net.belteria.push.data.Leg
import net.belteria.push.data.NotificationConnectionOrTrip
import net.belteria.push.data.SimpleOdv
import net.belteria.push.data.TimeFilter

class SubscribeTripRequest(channel: String, payload: List<Payload>): JsonPostHttpRequest<List<SubscribeTripRequest.Payload>, List<Long>>(payload) {
    /**
     * This is the same path UnSubscribeTripRequest uses; only the base class differs. Because the
     * channel is interpolated once here, it cannot change after construction.
     */
    override val path = "/Subscription/$channel/Trip"
    override val logTag = "SubscribeTripRequest"

    override val payloadSerializer: KSerializer<List<Payload>>
        get() = ListSerializer(Payload.serializer())

    override val responseSerializer: KSerializer<List<Long>>
        get() = ListSerializer(Long.serializer())

    /**
     * baseUrl and path are joined by plain concatenation, so a baseUrl ending in a slash yields a
     * double slash.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<List<Long>> {
        return super.run(baseUrl + path, null, auth)
    }

    @Serializable
    data class Payload(
        @SerialName("Origin")
        val origin: SimpleOdv,
        @SerialName("Key")
        val key: String,
        @SerialName("Destination")
        val destination: SimpleOdv,
        @SerialName("Name")
        val name: String,
        @SerialName("Legs")
        val legs: List<Leg>,
        @SerialName("Times")
        val times: List<TimeFilter>
    ) {
        /**
         * Copies the six fields of a trip in the primary constructor's order.
         */
        constructor(trip: NotificationConnectionOrTrip): this(
            trip.origin,
            trip.key,
            trip.destination,
            trip.name,
            trip.legs,
            trip.times
        )
    }
}
