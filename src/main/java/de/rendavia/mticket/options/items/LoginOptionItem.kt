/*
 * Turns a tap on the login row into one of two listener calls, chosen by the current login state.
 */
package de.rendavia.mticket.options.items

import android.content.Context
import de.rendavia.mticket.TickeosLibrary

/**
 * The ticket shop's login entry among the options; it leaves logging in and out to its listener.
 */
class LoginOptionItem(val listener: LoginOptionItemListener) {

    /**
     * Implemented by the screen that can start the login flow or run the logout.
     */
    interface LoginOptionItemListener {
        fun loginUser()

        fun logoutUser()
    }

    /** Tapped: logs out a signed-in customer, else logs in. */
    fun onAction(context: Context) {
        if (TickeosLibrary.isUserLoggedIn(context)) listener.logoutUser() else listener.loginUser()
    }
}
