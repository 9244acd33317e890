/*
 * Opens the ticket screen by starting the intent that the injected provider builds.
 */
package de.rendavia.mobility.ticket.ui

import android.content.Context
import de.rendavia.mobility.ticket.api.ShowTicketUseCase
import javax.inject.Inject

class ShowTicketUseCaseImpl @Inject constructor(
    private val ticketIntentProvider: TicketIntentProviderImpl,
) : ShowTicketUseCase {
    override fun showTicket(context: Context, sourceKey: String, ticketId: String) {
        // Starts the intent from the caller's context, not from the context the provider was built
        // with.
        context.startActivity(ticketIntentProvider.getTicketIntent(sourceKey, ticketId))
    }
}
