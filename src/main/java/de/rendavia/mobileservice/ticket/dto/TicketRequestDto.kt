package de.rendavia.mobileservice.ticket.dto

import kotlinx.serialization.Serializable

/**
 * The tickets asked for, and what to send of each besides its metadata: the template (the ticket
 * as shown), the Aztec content (secured on the device) and the actions that follow a purchase.
 */
@Serializable
data class TicketRequestDto(
    val ticketIds: List<TicketIdDto>,
    val includeTemplate: Boolean,
    val includeAztecContent: Boolean,
    val includeNextActions: Boolean,
)
