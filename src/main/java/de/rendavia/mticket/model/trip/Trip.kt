/*
 * Turns the server's trip, whose times are local date-times without a zone, into instants by
 * reading them in a given zone.
 */
package de.rendavia.mticket.model.trip

import de.rendavia.mobileservice.sync.dto.TripDto
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * A trip of the customer, with its departure and arrival as instants.
 */
data class Trip(
    val tripId: String,
    val purchaseId: String?,
    val origin: String,
    val destination: String,
    val departure: Instant,
    val arrival: Instant,
) {
    /**
     * LocalDateTime.parse throws on text that carries an offset. In a daylight-saving gap atZone
     * moves the time forward, and in an overlap it uses the earlier offset.
     */
    companion object {
        /**
         * The trip the server sent, its local times read in the backend's zone.
         */
        @JvmStatic
        fun toModel(dto: TripDto, zoneId: ZoneId): Trip = Trip(
            dto.tripId, dto.purchaseId, dto.origin, dto.destination,
            LocalDateTime.parse(dto.departure).atZone(zoneId).toInstant(),
            LocalDateTime.parse(dto.arrival).atZone(zoneId).toInstant()
        )
    }
}
