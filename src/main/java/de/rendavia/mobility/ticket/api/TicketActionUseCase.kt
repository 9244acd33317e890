/*
 * Contract that the ticket screen calls when a top-bar action is tapped; it suspends until the
 * action is done.
 */
package de.rendavia.mobility.ticket.api

import android.content.Context

interface TicketActionUseCase {
    /** Runs the action [actionId] of the top bar of ticket [ticketId] from source [sourceKey]. */
    suspend fun onTicketAction(context: Context, sourceKey: String, ticketId: String, actionId: String)
}
