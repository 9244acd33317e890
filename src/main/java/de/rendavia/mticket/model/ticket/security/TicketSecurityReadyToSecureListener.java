package de.rendavia.mticket.model.ticket.security;

/**
 * Told whether a ticket security provider got ready to secure tickets.
 */
public interface TicketSecurityReadyToSecureListener {
    void onReadyToSecureSuccessful();

    void onReadyToSecureFailed(int errorCode, String errorMessage);
}
