package de.rendavia.mobility.ticket.api

/**
 * How a web ticket's entitlement code is made.
 */
sealed interface BarcodeConfiguration {
    /** Secured through the provider of [ticketSecurityProviderKey], anew whenever it changes. */
    data class Dynamic(
        val aztecCode: AztecCode.Raw,
        val ticketSecurityProviderKey: TicketSecurityProviderKey,
    ) : BarcodeConfiguration
}
