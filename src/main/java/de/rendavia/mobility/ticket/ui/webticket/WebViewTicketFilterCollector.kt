/*
 * Wraps a collector so only WebViewTicketUi values reach downstream; values of any other type, and
 * null, are dropped.
 */
package de.rendavia.mobility.ticket.ui.webticket

import kotlinx.coroutines.flow.FlowCollector

private class WebViewTicketFilterCollector<T> (
    private val downstream: FlowCollector<WebViewTicketUi>
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        if (value is WebViewTicketUi) {
            downstream.emit(value)
        }
    }
}
