/*
 * Callers branch on these two values; there is no level in between.
 */
package de.rendavia.mticket.model.ticket.security

/**
 * How well a ticket security provider can secure tickets on this device.
 */
enum class SecurityLevel {
    SECURE,
    UNAVAILABLE,
}
