/*
 * Names the validity states that presenters emit and headers are coloured by.
 */
package de.rendavia.mobility.ticket.ui.webticket

/**
 * Where a ticket stands in its validity: not yet valid (FUTURE), VALID, about to end (WARN), or
 * ended (INVALID).
 */
enum class TicketState {
    VALID,
    INVALID,
    FUTURE,
    WARN,
}
