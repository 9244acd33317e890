/*
 * Runs the ticket sync inside the suspending login step, so executeLogin returns only after
 * syncTickets returns.
 */
package de.rendavia.mticket.session

import android.content.Context
import de.rendavia.mticket.TickeosLibrary

/**
 * What the ticket shop does once a customer has signed in, before the session's listeners hear
 * of it: it syncs the customer's tickets.
 */
class LoginHelper(private val context: Context) {
    suspend fun executeLogin() {
        TickeosLibrary.syncTickets(context, true)
    }
}
