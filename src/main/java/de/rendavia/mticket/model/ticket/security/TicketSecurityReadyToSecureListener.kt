/*
 * Reports whether ticket security is ready to secure, or why it is not.
 */
package de.rendavia.mticket.model.ticket.security

interface TicketSecurityReadyToSecureListener {
    fun onReadyToSecureSuccessful()

    fun onReadyToSecureFailed(errorCode: Int, message: String?)
}
