/*
 * A data class, so keys with the same id are equal; Nop is the shared key with id "nop".
 */
package de.rendavia.mobility.ticket.api

/**
 * Names the security provider that secures a ticket's raw entitlement code; [Nop] for none.
 */
data class TicketSecurityProviderKey(val id: String) {
    companion object {
        val Nop = TicketSecurityProviderKey("nop")
    }
}
