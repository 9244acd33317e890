package de.rendavia.mticket.model.ticket.security

/**
 * How far a ticket security provider can secure ticket codes on this device.
 */
enum class SecurityLevel {
    SECURE,
    UNAVAILABLE
}
