/*
 * Holds one purchased ticket record that carries a list of PurchasedMyTicket entries alongside the
 * MyTicket fields, and converts it to and from JSON. Both directions use the shared
 * jsonTicketingParserEncodingDefaults parser, so encoding and decoding follow the same JSON
 * settings.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.TermsAndConditions
import net.belteria.ticketing.api.JourneyInfo
import net.belteria.ticketing.jsonTicketingParserEncodingDefaults

/**
 * Only bookingDate, validFrom and validTo lack defaults, so decoding needs just those three keys;
 * any other absent key takes its default, for example currency "EUR" and orderStatus -1. All four
 * date fields go through ISO8601DateTimeSerializer, and the var fields such as price, barcode and
 * description can be changed after creation.
 */
@Serializable
data class MultiDetailMyTicket(
        val purchasedMyTickets: List<PurchasedMyTicket> = listOf(),
        override val ticketName: String = "",
        override val ticketId: String = "",
        override val orderTicketId: String = "",
        override val orderId: String = "",
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val bookingDate: DateTime,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val validFrom: DateTime,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val validTo: DateTime,
        override val priceLevel: String = "",
        override val ticketClass: String = "",
        override var price: Double = 0.0,
        override val currency: String = "EUR",
        override var barcode: String = "",
        override val productType: String = "",
        override val orderTicketDetailId: String = "",
        override val tariff: String = "",
        override val productNumber: String = "",
        override val canceled: Boolean = false,
        override val refunded: Boolean = false,
        override val ticketType: String = "",
        override val aboSubType: Int = 0,
        override val authorizationNumber: String = "",
        override var description: String = "",
        override var rawDescriptionMap: Map<String, String>? = null,
        override val orderStatus: Int = -1,
        override val paymentMethod: Int = -1,
        override var  termsAndConditions: List<TermsAndConditions>? =  null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val activationFrom: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val activationUntil: DateTime? = null,
        override val validityShort: String? = null,
        override val validityLong: String? = null,
        override val journey: List<JourneyInfo>? = null,
        override val deviceId: String? = null,

        ) : MyTicket() {

    override fun toJson(): String {
        // serializer() is this class's own generated serializer, so the output includes
        // purchasedMyTickets and not only the fields declared by MyTicket.
        return jsonTicketingParserEncodingDefaults.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJson(str: String): MultiDetailMyTicket? {
            return try {
                jsonTicketingParserEncodingDefaults.decodeFromString(serializer(), str)
            } catch (ex: Throwable) {
                null
            }
        }
    }
}
