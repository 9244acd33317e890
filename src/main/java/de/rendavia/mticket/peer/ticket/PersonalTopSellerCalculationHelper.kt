package de.rendavia.mticket.peer.ticket

import android.content.Context

/**
 * Ranks the products the customer bought most, from the purchased tickets. Only backends with
 * the feature "personalTopseller" call it (none of the shipped ones).
 */
object PersonalTopSellerCalculationHelper {
    @JvmStatic
    fun calculatePersonalTopSeller(context: Context) {
        TODO("issue 7: rank the customer's products from the stored ticket metas")
    }
}
