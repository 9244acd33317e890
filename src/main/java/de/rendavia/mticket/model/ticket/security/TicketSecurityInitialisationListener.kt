/*
 * Reports how setting up ticket security ended: success, or a code with an optional message.
 */
package de.rendavia.mticket.model.ticket.security

interface TicketSecurityInitialisationListener {
    fun onTicketSecurityInitialisationSuccessful()

    fun onTicketSecurityInitialisationFailed(errorCode: Int, message: String?)
}
