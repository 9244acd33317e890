/*
 * Supplies the new-season-ticket list with the storable products whose sale window contains the
 * current network time.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import androidx.lifecycle.ViewModel
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.peer.product.StorableProductRepository

/**
 * The storable products a new season ticket can be made of.
 */
class SeasonTicketListViewModel(
    private val storableProductRepository: StorableProductRepository,
    private val networkTimeUtils: NetworkTimeUtils
) : ViewModel() {

    /** The storable products on sale now: a product with a sale window (both dates) only within it. */
    fun getProducts(): List<BaseProduct> {
        // One network time is read for the whole filter, so every product is checked against the
        // same moment.
        val now = networkTimeUtils.networkTime
        return storableProductRepository.getAll().filter {
            val from = it.saleDateFrom
            val to = it.saleDateTo
            // A product with a missing date is always kept. With both dates the range includes
            // both ends: with times 1000 to 2000, a now of 1000, 1500 or 2000 keeps the product
            // and 2001 drops it.
            from == null || to == null || now in from.time..to.time
        }
    }
}
