/*
 * Declares the contract for a ticket-securing component. It reports its name, versions, device id,
 * security level and certificate expiry, starts initialisation from a Context, and becomes ready
 * for a given latest ticket validity end. It then renders a secured bitmap from Aztec content and
 * a random string.
 */
package de.rendavia.mticket.model.ticket.security

import android.content.Context
import android.graphics.Bitmap

import java.util.Date

interface TicketSecurityProvider {

    val providerName: String

    val libVersion: String

    val deviceIdentifier: String

    val securityLevel: SecurityLevel

    val certificateExpirationDate: Date

    val isInitialisationDone: Boolean

    fun startInitialisation(context: Context)

    fun addInitialisationListener(listener: TicketSecurityInitialisationListener?): Boolean

    fun removeInitialisationListener(listener: TicketSecurityInitialisationListener?): Boolean

    fun makeReadyToSecure(context: Context, maxTicketValidityEnd: Date)

    fun isReadyToSecureTickets(maxTicketValidityEnd: Date): Boolean

    fun addReadyToSecureListener(listener: TicketSecurityReadyToSecureListener?): Boolean

    fun removeReadyToSecureListener(listener: TicketSecurityReadyToSecureListener?): Boolean

    /**
     * A null result means no bitmap was produced, so callers must handle it.
     */
    fun getSecuredTicketBitmap(context: Context, aztecContent: String, random: String): Bitmap?
}
