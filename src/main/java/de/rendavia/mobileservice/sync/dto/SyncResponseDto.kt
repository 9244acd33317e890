package de.rendavia.mobileservice.sync.dto

import kotlinx.serialization.Serializable

/**
 * The customer's credits and trips, the purchase ids of the tickets the device should hold, and
 * the file of ticket template colours.
 */
@Serializable
data class SyncResponseDto(
    val credits: List<CreditDto>? = null,
    val trips: List<TripDto>? = null,
    val tickets: List<String>? = null,
    val ticketTemplateColors: MobileServiceResourceDto? = null,
)

/**
 * A credit of the customer; the amount as a decimal string.
 */
@Serializable
data class CreditDto(val creditId: String, val name: String, val amount: String, val currency: String)

/**
 * A trip of the customer; departure and arrival as local date-times of the backend's time zone.
 */
@Serializable
data class TripDto(
    val tripId: String,
    val purchaseId: String? = null,
    val origin: String,
    val destination: String,
    val departure: String,
    val arrival: String,
)

/**
 * A file the backend serves: where to fetch it (a path on the backend) and its hex SHA hash.
 */
@Serializable
data class MobileServiceResourceDto(val url: String, val hash: String)
