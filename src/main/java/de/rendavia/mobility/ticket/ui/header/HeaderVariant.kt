/*
 * Models the ticket header choices as a sealed hierarchy, so the composables can switch over every
 * case. The text variants carry their validity state, while the native ones carry only what their
 * live element needs.
 */
package de.rendavia.mobility.ticket.ui.header

import de.rendavia.mobility.ticket.ui.webticket.TicketState

/**
 * The header above a ticket: one line, two lines, or the native header with its live counter or
 * walking dot.
 */
sealed interface HeaderVariant {
    data class One(val title: String, val state: TicketState) : HeaderVariant

    data class Two(val title: String, val subtitle: String, val state: TicketState) : HeaderVariant

    sealed interface Native : HeaderVariant {
        data object None : Native

        /** Seconds since purchase. */
        data class TimerSeconds(val seconds: Int) : Native

        /** The walking dot, in step with [referenceTime] (epoch milliseconds). */
        data class WalkingDot(val referenceTime: Long) : Native
    }
}
