/*
 * Emits a loading state, then a result: either success wrapping a dummy web-view ticket with a
 * dynamic raw Aztec barcode and the Nop security key, or an error if building that ticket throws.
 */
package de.rendavia.mobility.ticket.ui.webticket

import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.BarcodeConfiguration
import de.rendavia.mobility.ticket.api.DisplayTicket
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Resource<DisplayTicket>>.emitPreviewTicket() {
    // Loading goes out before any work, so collectors always see it first.
    emit(Resource.loading())
    val displayTicketResource = try {
        Resource.success(createDummyWebViewTicket().copy(barcodeConfiguration = BarcodeConfiguration.Dynamic(
            aztecCode = AztecCode.Raw("test barcode data testestestestestest".toByteArray()),
            ticketSecurityProviderKey = TicketSecurityProviderKey.Nop
        )))
    } catch (cause: CancellationException) {
        // Respect structured concurrency: rethrow in order to cancel the collection from the downstream.
        throw cause
    } catch (cause: Throwable) { // Catch all, however, exclude cancellation exception.
        // Other failures become an error resource instead of ending the flow with an exception.
        Resource.error(cause)
    }
    emit(displayTicketResource)
}
