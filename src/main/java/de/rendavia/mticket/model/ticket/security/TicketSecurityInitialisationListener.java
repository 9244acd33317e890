package de.rendavia.mticket.model.ticket.security;

/**
 * Told how the initialisation of a ticket security provider ended.
 */
public interface TicketSecurityInitialisationListener {
    void onTicketSecurityInitialisationSuccessful();

    void onTicketSecurityInitialisationFailed(int errorCode, String errorMessage);
}
