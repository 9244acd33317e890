package de.rendavia.mticket.fragment.seasonticketmanagement

import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig

/**
 * The season tickets the customer keeps in the customer storage.
 */
interface SeasonTicketRepository {
    /** Each stored season ticket under its storage key, in the server's order. */
    suspend fun getAll(): Map<String, SeasonTicketConfig>
}
