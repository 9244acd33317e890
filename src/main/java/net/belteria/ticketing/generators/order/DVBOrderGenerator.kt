/*
 * Builds the order from the base generator's result and replaces only its efaId, picking the
 * active child product's efaId or null from the product's credit and unit counts.
 */
package net.belteria.ticketing.generators.order

import net.belteria.ticketing.Product
import net.belteria.ticketing.data.shop.Order

internal class DVBOrderGenerator: OrderGenerator() {
    override fun generateOrder(product: Product): Order {
        // Example: totalCredit 1 with totalUnits 3 gives the child efaId, totalCredit 1 with
        // totalUnits null or 1 gives null, and totalCredit 2 always uses the child, which must
        // then be present.
        val efaId = if (product.totalCredit <= 1) {
            if (product.mainTicketDetail?.properties?.totalUnits != null && product.mainTicketDetail!!.properties!!.totalUnits!! > 1) {
                product.activeChildProduct!!.efaId
            } else {
                null
            }
        } else {
            product.activeChildProduct!!.efaId
        }

        return super.generateOrder(product).copy(efaId = efaId)
    }
}
