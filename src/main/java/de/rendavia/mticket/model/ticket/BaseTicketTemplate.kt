package de.rendavia.mticket.model.ticket

/**
 * A ticket as shown: its web pages (HTML), or the JSON data of a natively drawn ticket.
 */
class BaseTicketTemplate(var purchaseId: String?, val pages: List<String>, val nativeData: String?)
