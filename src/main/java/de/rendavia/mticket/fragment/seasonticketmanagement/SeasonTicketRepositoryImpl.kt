/*
 * Reads season tickets from the storage entries of the "season_ticket" type and parses each
 * entry's JSON value with Gson on coDispatchers.io.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig
import de.rendavia.mticket.peer.storage.StorageRepository
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the season tickets from the customer storage entries of type "season_ticket".
 */
class SeasonTicketRepositoryImpl(
    private val coDispatchers: CoDispatchers,
    private val storageRepository: StorageRepository
) : SeasonTicketRepository {

    override suspend fun getAll(): Map<String, SeasonTicketConfig> = withContext(coDispatchers.io) {
        // associate keeps the entries' order, so the view model lists the tickets in that order. A
        // later entry with a repeated key replaces the earlier one, and JSON that Gson cannot
        // parse throws to the caller.
        storageRepository.getAll(TYPE).associate { it.key to GsonUtils.getGson().fromJson(it.value, SeasonTicketConfig::class.java) }
    }

    companion object {
        const val TYPE = "season_ticket"
    }
}
