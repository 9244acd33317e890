package de.rendavia.mobility.ticket.api

/**
 * A ticket as a source hands it out: what lists show of it, and in [details] what the ticket
 * screen renders (a [WebViewTicket] or a native [Ticket]).
 */
data class DisplayTicket(
    val id: String,
    val iconUrl: String?,
    val label: String,
    val status: String?,
    val source: String,
    val details: Any,
)
