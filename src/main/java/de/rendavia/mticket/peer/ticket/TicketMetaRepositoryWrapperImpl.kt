/*
 * Runs the metadata update as a coroutine in the main component's scope and reports back through
 * the callback on the component's main dispatcher.
 */
package de.rendavia.mticket.peer.ticket

import android.content.Context
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TicketMetaRepositoryWrapperImpl(context: Context) : TicketMetaRepositoryWrapper {
    private val component = MainComponentLocator.getMainComponent(context)

    override fun updateTicketMeta(meta: BaseTicketMeta, callback: TicketMetaUpdateCallback) {
        component.scope.launch {
            component.ticketMetaRepository.updateTickets(listOf(meta))
            // Reached only after updateTickets returns, so a failing update never calls back; the
            // callback gets the same meta object that was passed in.
            withContext(component.coDispatchers.main) { callback.onTicketMetaUpdated(meta) }
        }
    }
}
