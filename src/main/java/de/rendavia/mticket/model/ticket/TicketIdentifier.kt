package de.rendavia.mticket.model.ticket

/**
 * A ticket to download: its purchase id, and for an anonymous ticket the customer code it was
 * bought under.
 */
data class TicketIdentifier(val ticketId: String, val isAnonymous: Boolean, val customerCode: String?)
