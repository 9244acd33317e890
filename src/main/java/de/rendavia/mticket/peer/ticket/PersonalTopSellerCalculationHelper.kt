/*
 * Counts titles over all stored ticket metadata and saves the top ones under PERSONAL_TOP_SELLERS.
 */
package de.rendavia.mticket.peer.ticket

import android.content.Context
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.sharedprefs.SharedPrefs

/**
 * Works out the customer's personal top sellers from the purchased tickets: the ticket titles
 * bought most often, most bought first (at most three), kept as a JSON list in the ticket shop's
 * preferences.
 */
object PersonalTopSellerCalculationHelper {
    const val PERSONAL_TOP_SELLERS = "PERSONAL_TOP_SELLERS"
    private const val COUNT = 3

    @JvmStatic
    suspend fun calculatePersonalTopSeller(context: Context) {
        // Untitled tickets are skipped. Ties keep first-seen order, because eachCount keeps
        // insertion order and the sort is stable. Titles A, B, A, C, B, D give A and B (two each),
        // then C.
        val titles = MainComponentLocator.getMainComponent(context).ticketMetaRepository.getAll()
            .mapNotNull { it.title }
            .groupingBy { it }.eachCount()
            .entries.sortedByDescending { it.value }
            .take(COUNT).map { it.key }
        // apply writes in the background; with no titles, an empty JSON list is stored.
        SharedPrefs.get(context).edit().putString(PERSONAL_TOP_SELLERS, GsonUtils.getGson().toJson(titles)).apply()
    }
}
