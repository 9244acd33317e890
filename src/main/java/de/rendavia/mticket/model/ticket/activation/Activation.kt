/*
 * Gson writes it into the activation column of ticket_meta through TicketMetaRepository.
 */
package de.rendavia.mticket.model.ticket.activation

/**
 * A ticket activated on the device: its return trip lasts duration seconds from its activation.
 */
data class Activation(val returnTrip: ReturnTrip) {
    data class ReturnTrip(val duration: Long)
}
