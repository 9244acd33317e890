/*
 * Registered through TickeosLibrary, which relays each session change to every listener.
 */
package de.rendavia.mticket

/**
 * Told when a user of the ticket shop signs in or out.
 */
interface TickeosLibraryLoginEventListener {
    fun onUserLoggedIn()

    fun onUserLoggedOut()
}
