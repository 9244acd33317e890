/*
 * An exception whose message comes from its Reason; NotFound is the only reason.
 */
package de.rendavia.mobility.ticket.api

class TicketException(val reason: Reason) : Exception(reason.message) {
    enum class Reason(val message: String) {
        NotFound("The ticket was not found."),
    }
}
