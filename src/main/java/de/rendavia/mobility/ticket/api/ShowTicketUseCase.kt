/*
 * Contract for opening the ticket screen; TicketRenderingComponent exposes it.
 */
package de.rendavia.mobility.ticket.api

import android.content.Context

interface ShowTicketUseCase {
    /** Opens the ticket screen on ticket [ticketId] of source [sourceKey], from [context]. */
    fun showTicket(context: Context, sourceKey: String, ticketId: String)
}
