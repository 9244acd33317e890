/*
 * Callback that receives the list of stored ticket metadata once it is loaded.
 */
package de.rendavia.mticket

import de.rendavia.mticket.model.ticket.BaseTicketMeta

fun interface GetTicketsCallback {
    fun onTicketsLoaded(tickets: List<BaseTicketMeta>)
}
