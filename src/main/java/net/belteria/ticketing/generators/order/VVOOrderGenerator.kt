/*
 * Adjusts the base order generation in three places. The efaId follows the credit and unit rule,
 * and zone info becomes a from/to pair of route areas. That pair starts from the base zone info,
 * is then overridden by origin and target zone product options, and finally by the first relation
 * key's areas. When that relation has more than two areas, zone info is left empty and the full
 * area list goes on the purchase ticket detail instead, so the two overrides must agree on the
 * same threshold.
 */
package net.belteria.ticketing.generators.order

import net.belteria.ticketing.OriginZoneIdProductOption
import net.belteria.ticketing.Product
import net.belteria.ticketing.TargetZoneIdProductOption
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.PurchaseTicketDetail
import net.belteria.ticketing.data.shop.RouteArea
import net.belteria.ticketing.extension.getProductOption

internal class VVOOrderGenerator: OrderGenerator() {
    override fun generateOrder(product: Product): Order {
        // Same rule as the sibling generator: more than one credit, or one credit with more than
        // one unit, takes the child efaId; activeChildProduct is assumed non-null on those paths.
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

    override fun generateZoneInfo(product: Product) : OrderZoneInfo {
        val mainTicketDetail = product.mainTicketDetail
        val relationKeys = mainTicketDetail?.relationKeys?.firstOrNull()
        val relationAreas = relationKeys?.areas

        // Routes with more than two areas cannot be expressed as a from/to pair, so they get an
        // empty list here and generatePurchaseTicketDetail carries them.
        if (relationAreas != null && relationAreas.size > 2) {
            return OrderZoneInfo(routeAreas = emptyList())
        }

        val originZoneIdProductOption = product.getProductOption<OriginZoneIdProductOption>()
        val targetZoneIdProductOption = product.getProductOption<TargetZoneIdProductOption>()

        val orderZoneInfo = super.generateZoneInfo(product)

        // Defaults come from the first and last base areas: one base area makes both ends the same
        // area, and no base areas leaves all four values null.
        var fromArea = orderZoneInfo.routeAreas.firstOrNull()?.name
        var fromId = orderZoneInfo.routeAreas.firstOrNull()?.id
        var toArea = orderZoneInfo.routeAreas.lastOrNull()?.name
        var toId = orderZoneInfo.routeAreas.lastOrNull()?.id

        // Zone option data has the form "name;id"
        if (originZoneIdProductOption != null && originZoneIdProductOption.actualData?.split(";")?.size == 2) {
            // Only exactly two parts are accepted: "A;7" sets name A and id 7, while "A;7;8" or
            // missing data keeps the base values.
            fromArea = originZoneIdProductOption.actualData?.split(";")?.firstOrNull() ?: ""
            fromId = originZoneIdProductOption.actualData?.split(";")?.lastOrNull() ?: ""
        }
        if (targetZoneIdProductOption != null && targetZoneIdProductOption.actualData?.split(";")?.size == 2) {
            toArea = targetZoneIdProductOption.actualData?.split(";")?.firstOrNull() ?: ""
            toId = targetZoneIdProductOption.actualData?.split(";")?.lastOrNull() ?: ""
        }

        // Relation areas win over the product options; a single area sets only the origin and
        // keeps the destination from options or base, since the last area is used only when there
        // are at least two.
        if (relationAreas != null && relationAreas.isNotEmpty()) {
            val fromRelationArea = relationAreas.firstOrNull()
            val toRelationArea = if (relationAreas.size > 1) {
                relationAreas.lastOrNull()
            } else null

            fromRelationArea?.let {
                // Each field is overridden independently, so a null or empty name or id keeps
                // whichever earlier value it had.
                if (!it.name.isNullOrEmpty()) {
                    fromArea = it.name
                }
                if (!it.id.isNullOrEmpty()) {
                    fromId = it.id
                }
            }

            toRelationArea?.let {
                if (!it.name.isNullOrEmpty()) {
                    toArea = it.name
                }
                if (!it.id.isNullOrEmpty()) {
                    toId = it.id
                }
            }
        }

        // Always two entries, even when some ids or names are still null.
        return OrderZoneInfo(routeAreas = listOf(
            RouteArea(id = fromId, name = fromArea),
            RouteArea(id = toId, name = toArea)
        ))
    }

    override fun generatePurchaseTicketDetail(product: Product): PurchaseTicketDetail? {
        val purchaseTicketDetail = super.generatePurchaseTicketDetail(product)
        val mainTicketDetail = product.mainTicketDetail
        val relationKeys = mainTicketDetail?.relationKeys?.firstOrNull()
        val relationAreas = relationKeys?.areas

        // With more than two relation areas, the returned detail's routeAreas are replaced by
        // every area in order, creating an empty detail when the base returned null; otherwise the
        // base result passes through unchanged.
        return when {
            relationAreas != null && relationAreas.size > 2 -> {
                val purchaseTicket = purchaseTicketDetail ?: PurchaseTicketDetail()
                purchaseTicket.routeAreas = relationAreas.map { RouteArea(id = it.id, name = it.name) }
                purchaseTicket
            }
            else -> purchaseTicketDetail
        }
    }
}
