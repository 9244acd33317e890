/*
 * Builds an explicit intent for TicketActivity that carries the source key and ticket id as
 * extras. The injected context is used to resolve the activity class.
 */
package de.rendavia.mobility.ticket.ui

import android.content.Context
import android.content.Intent
import de.rendavia.mobility.ticket.api.TicketIntentProvider
import de.rendavia.mobility.ticket.ui.common.TicketActivity
import javax.inject.Inject

class TicketIntentProviderImpl @Inject constructor(
    private val context: Context,
) : TicketIntentProvider {
    /**
     * Returns a new intent on every call; nothing is started here.
     */
    override fun getTicketIntent(sourceKey: String, ticketId: String): Intent =
        Intent(context, TicketActivity::class.java)
            .putExtra(TicketActivity.EXTRA_SOURCE_KEY, sourceKey)
            .putExtra(TicketActivity.EXTRA_TICKET_ID, ticketId)
}
