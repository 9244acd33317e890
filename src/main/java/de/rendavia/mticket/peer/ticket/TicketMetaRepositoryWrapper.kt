/*
 * Declares an update of ticket metadata that returns at once, and the callback that receives the
 * metadata after the update is stored.
 */
package de.rendavia.mticket.peer.ticket

import de.rendavia.mticket.model.ticket.BaseTicketMeta

/**
 * The ticket metadata for callers that do not run coroutines: each call returns at once and
 * answers through its callback on the main thread.
 */
interface TicketMetaRepositoryWrapper {
    fun updateTicketMeta(meta: BaseTicketMeta, callback: TicketMetaUpdateCallback)
}

fun interface TicketMetaUpdateCallback {
    fun onTicketMetaUpdated(meta: BaseTicketMeta)
}
