/*
 * Holds, as one serializable record, which rental operations an operating area supports, with
 * limits on reservations and optional contact and ID-verification details.
 */
package net.belteria.rentalmanager.data

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding with default settings needs every field present;
 * nullable fields accept an explicit null.
 */
@Serializable
data class OperatingAreaCapabilities(
    val operatingAreaId: String?,
    val rent: Boolean,
    val endRent: EndRentCapability,
    val pause: PauseCapability,
    val unpause: Boolean,
    val state: Boolean,
    val activeRentals: Boolean,
    val open: Boolean,
    val credit: Boolean,
    val updateReservation: Boolean,
    val reservation: Boolean,
    val reservationDuration: Int,
    val reservationVehicleMaxCount: Int,
    val cancelReservation: Boolean,
    val updateUidCard: Boolean,
    val locationTransfer: Int,
    val contact: Contact?,
    val idVerification: List<String>?,
    val endRidePhoto: Boolean,
    val vehicleType: Int,
    val pricingId: Boolean,
)
