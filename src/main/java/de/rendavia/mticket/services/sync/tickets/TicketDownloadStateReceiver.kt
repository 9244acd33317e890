/*
 * Forwards each download state to every registered library listener, mapping each state type to
 * its own listener method.
 */
package de.rendavia.mticket.services.sync.tickets

import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tells the library's ticket download listeners, on the main thread, how the downloads go.
 */
class TicketDownloadStateReceiver(private val scope: CoroutineScope, private val coDispatchers: CoDispatchers) {

    fun updateState(state: TicketDownloadState) {
        // Returns at once: the listeners are called later, on the main dispatcher, and only if
        // scope is still active.
        scope.launch(coDispatchers.main) {
            TickeosLibrary.ticketDownloadEventListeners.forEach {
                when (state) {
                    is TicketDownloadState.InProgress -> it.onTicketDownloadStarted(state.ticketId)
                    is TicketDownloadState.Success -> it.onTicketDownloadFinished(state.ticketId)
                    is TicketDownloadState.Error -> it.onTicketDownloadFailed(state.ticketId, state.statusCode)
                    // The when covers all four subclasses of the sealed class, so a new state type
                    // makes this when fail to compile until it is handled.
                    TicketDownloadState.AllFinished -> it.onAllTicketDownloadsFinished()
                }
            }
        }
    }
}
