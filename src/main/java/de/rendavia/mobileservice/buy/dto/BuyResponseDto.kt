package de.rendavia.mobileservice.buy.dto

import kotlinx.serialization.Serializable

/**
 * The purchase ids of the tickets the order made; the ticket sync brings them to the device.
 */
@Serializable
data class BuyResponseDto(val purchaseIds: List<String>)
