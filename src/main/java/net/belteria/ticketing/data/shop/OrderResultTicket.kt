package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.api.JourneyInfo

/**
 * data class to deserialize order result ticket json
 */
@Serializable
data class OrderResultTicket(
    @SerialName("Id") val id: Long,
    @SerialName("TicketId") val ticketId: String? = "",
    @SerialName("TicketName") val ticketName: String? = "",
    @SerialName("Refunded") val refunded: Boolean? = false,
    @SerialName("Price") val price: Double? = 0.0,
    @SerialName("Refund") val refund: Double? = 0.0,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ValidFrom") val validFrom: DateTime,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ValidTo") val validTo: DateTime,
    @SerialName("AllowedQuota") val allowedQuota: Int? = -1,
    @SerialName("UsedQuota") val usedQuota: Int? = -1,
    @SerialName("PriceLevel") val priceLevel: String? = "",
    @SerialName("TicketType") val ticketType: TicketType? = null,
    @SerialName("AboSubType") val aboSubType: AboSubType? = null,
    @SerialName("TicketClass") val ticketClass: String? = "",
    @SerialName("EavCode") val eavCode: String? = "",
    @SerialName("Tariff") val tariff: String? = "",
    @SerialName("Details") val details: List<OrderResultTicketDetail>? = emptyList(),
    @SerialName("ProductNumber") val productNumber: String? = "",
    @SerialName("Canceled") val canceled: Boolean? = false,
    @SerialName("AuthorizationNumber") val authorizationNumber: String? = "",
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ActivationFrom") val activationFrom: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ActivationUntil") val activationUntil: DateTime? = null,
    @SerialName("ValidityModel") val validityModel: ValidityModel? = null,
    @SerialName("ShoppingCart") val shoppingCart: List<OrderResultShoppingCartItem> = emptyList(),
    @SerialName("Journey") val journey: List<JourneyInfo>? = null,
    @SerialName("DeviceId") val deviceId: String? = null,
    @SerialName("FirstClass") val firstClass: Boolean = false
)
