/*
 * Runs the logout cleanup in a fixed order: the sync is cancelled first, then the customer's
 * ticket metadata and stored tickets are deleted, then all credits and trips.
 */
package de.rendavia.mticket.session

import android.content.Context
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.peer.ticket.TicketMetaRepository
import de.rendavia.mticket.peer.ticket.TicketRepository
import de.rendavia.mticket.peer.trip.TripRepository
import de.rendavia.mticket.services.sync.tickets.TicketSyncWorker

/**
 * What the ticket shop does once a customer has signed out, before the credentials are deleted:
 * it stops the ticket sync and forgets the customer's tickets, credits and trips. Anonymous
 * tickets stay.
 */
class LogoutHelper(
    private val context: Context,
    private val ticketMetaRepository: TicketMetaRepository,
    private val ticketRepository: TicketRepository,
    private val creditRepository: CreditRepository,
    private val tripRepository: TripRepository,
) {
    suspend fun executeLogout() {
        TicketSyncWorker.cancel(context)
        // A ticket counts as the customer's unless isAnonymous is true, so a null flag is deleted
        // too; the same purchase ids drive both deletions below.
        val customerTickets = ticketMetaRepository.getAll().filter { it.isAnonymous != true }.map { it.purchaseId }
        ticketMetaRepository.deleteByPurchaseId(customerTickets)
        ticketRepository.deleteByPurchaseIds(customerTickets)
        // Credits and trips are removed whole, with no anonymous exception.
        creditRepository.deleteAll()
        tripRepository.deleteAll()
    }
}
