/*
 * Holds one ticket line of an order result as decoded by kotlinx.serialization, mapping each
 * PascalCase JSON key through @SerialName onto a Kotlin property. Timestamps pass through
 * ISO8601DateTimeSerializer into DateTime. Holders decode as Payer entries, and route areas and
 * departure details decode as nested RouteArea and TicketOnDeparture objects.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.api.Payer

/**
 * Only Id lacks a default, so a payload without it fails to decode. Every other absent key takes
 * its default, which for many strings is "" rather than null, while an explicit JSON null still
 * yields null in a nullable field, so readers should treat both as empty. qrCode is the one var,
 * so it can be replaced after decoding; as a constructor property, changing it also changes equals
 * and hashCode. usedQuota falls back to -1 when absent.
 */
@Serializable
data class OrderResultTicketDetail(
    @SerialName("Id")
    val id: Long,
    @SerialName("TicketName")
    val ticketName: String? = null,
    @SerialName("Price")
    val price: Double? = 0.0,
    @SerialName("AreaNumber")
    val areaNumber: String? = "",
    @SerialName("AreaName")
    val areaName: String? = "",
    @SerialName("Origin")
    val origin: String? = "",
    @SerialName("PriceLevel")
    val priceLevel: String? = null,
    @SerialName("ProductNumber")
    val productNumber: String? = null,
    @SerialName("ValidityShort")
    val validityShort: String? = null,
    @SerialName("ValidityLong")
    val validityLong: String? = null,
    @SerialName("ZoneName")
    val zoneName: String? = "",
    @SerialName("OriginName")
    val originName: String? = "",
    @SerialName("AlternativeAreaNumber")
    val alternativeAreaNumber: String? = "",
    @SerialName("ExtraAlternativeAreaNumber")
    val extraAlternativeAreaNumber: String? = "",
    @Serializable(ISO8601DateTimeSerializer::class)
    @SerialName("ValidFrom")
    val validFrom: DateTime? = null,
    @Serializable(ISO8601DateTimeSerializer::class)
    @SerialName("ValidTo")
    val validTo: DateTime? = null,
    @SerialName("QrCode")
    var qrCode: String? = "",
    @SerialName("ShortTrack")
    val shortTrack: String? = "",
    @SerialName("Dob")
    val dateOfBirth: String? = "",
    @SerialName("Holder")
    val holder: String? = "",
    @SerialName("Gender")
    val gender: String? = "",
    @SerialName("Holders")
    val holders: List<Payer> = listOf(),
    @SerialName("TariffArea")
    val tariffAreas: List<String>? = listOf(),
    @SerialName("RouteArea")
    val routeAreas: List<RouteArea>? = listOf(),
    @SerialName("UsedQuota")
    val usedQuota: Int? = -1,
    @SerialName("AuthorizationNumber")
    val authorizationNumber: String? = "",
    @SerialName("Zone")
    val zoneId: String? = "",
    @SerialName("TargetZoneName")
    val targetZoneName: String? = "",
    @SerialName("TargetZone")
    val targetZoneId: String? = "",
    @Serializable(ISO8601DateTimeSerializer::class)
    @SerialName("RedeemedOn")
    val redeemedOn: DateTime? = null,
    @SerialName("Destination")
    val destination: String? = null,
    @SerialName("DestinationName")
    val destinationName: String? = null,
    @SerialName("TicketOnDeparture")
    val ticketOnDeparture: TicketOnDeparture? = null,
    @SerialName("BarcodeNameType")
    val barcodeNameType: Int = 0
)
