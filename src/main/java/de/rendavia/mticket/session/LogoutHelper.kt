package de.rendavia.mticket.session

/**
 * What the ticket shop does once a customer has signed out, before the credentials are deleted.
 */
class LogoutHelper {
    suspend fun executeLogout() {
        // Nothing to do yet: the customer's stored tickets come with the purchased tickets.
    }
}
