package de.rendavia.mticket.session

/**
 * What the ticket shop does once a customer has signed in, before the session's listeners hear
 * of it.
 */
class LoginHelper {
    suspend fun executeLogin() {
        // Nothing to do yet: the ticket sync after a login comes with the purchased tickets.
    }
}
