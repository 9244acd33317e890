/*
 * TicketRenderingComponent takes this as a component dependency, so both use cases become
 * available for injection.
 */
package de.rendavia.mobility.ticket.api

/**
 * What the ticket source hands to the ticket screen.
 */
interface TicketUseCases {
    val ticketActionUseCase: TicketActionUseCase
    val getTicketUseCase: GetTicketUseCase
}
