package de.rendavia.mticket.model.ticket.security.motics

/**
 * The device certificate of the Motics ticket security; the provider here holds none.
 */
class MoticsCertificate
