/*
 * Decoded shape of the tickets reply: tickets keyed by purchase id, each with optional meta,
 * template and Aztec content. Nearly every field has a default, so a reply that leaves a field out
 * still decodes. Only ticketId, purchaseId, an action's type, an activation's returnTrip and its
 * duration are required. Times, price and VAT stay as strings here, and template data stays a raw
 * JsonObject.
 */
package de.rendavia.mobileservice.ticket.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The tickets asked for that the caller may have, by purchase id.
 */
@Serializable
data class TicketResponseDto(val tickets: Map<String, TicketDto> = emptyMap())

/**
 * A purchased ticket: its metadata, and as asked its template and Aztec content.
 */
@Serializable
data class TicketDto(
    val ticketId: String,
    val purchaseId: String,
    val meta: TicketMetaDto? = null,
    val template: TicketTemplateDto? = null,
    val aztecContent: String? = null,
)

/**
 * Times are ISO-8601 instants; price and VAT decimal strings.
 */
@Serializable
data class TicketMetaDto(
    val title: String? = null,
    val description: String? = null,
    val purchaseDatetime: String? = null,
    val validityBegin: String? = null,
    val validityEnd: String? = null,
    /** Until when the template may be shown; without it, until the validity ends. */
    val displayTicketTemplateEnd: String? = null,
    val price: String? = null,
    val vat: String? = null,
    val anonymous: Boolean = false,
    val customerCode: String? = null,
    /** The device the ticket is bound to; none for any device. */
    val deviceIdentifier: String? = null,
    val nextActions: List<TicketActionDto>? = null,
    val activation: ActivationDto? = null,
    val maxReturnTripValidityEnd: String? = null,
)

/**
 * The ticket as shown: web pages (HTML), or the data of a natively drawn ticket.
 */
@Serializable
data class TicketTemplateDto(val pages: List<String> = emptyList(), val data: JsonObject? = null)

/**
 * An action offered after purchase; type is required and label may be absent.
 */
@Serializable
data class TicketActionDto(val type: String, val label: String? = null)

/**
 * A ticket that is activated on the device; its return trip lasts duration seconds.
 */
@Serializable
data class ActivationDto(val returnTrip: ReturnTripDto)

/**
 * duration has no default, so an activation whose returnTrip lacks it fails to decode.
 */
@Serializable
data class ReturnTripDto(val duration: Long)
