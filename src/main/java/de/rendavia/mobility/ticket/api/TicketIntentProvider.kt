/*
 * Contract for building the ticket screen's intent without starting it, for callers that start
 * activities themselves.
 */
package de.rendavia.mobility.ticket.api

import android.content.Intent

interface TicketIntentProvider {
    /** The intent that opens the ticket screen on ticket [ticketId] of source [sourceKey]. */
    fun getTicketIntent(sourceKey: String, ticketId: String): Intent
}
