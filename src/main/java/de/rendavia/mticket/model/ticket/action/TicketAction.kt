package de.rendavia.mticket.model.ticket.action

/**
 * What the customer may do next with a ticket (buy it again, make it a favourite, ...).
 */
data class TicketAction(val type: String, val label: String?)
