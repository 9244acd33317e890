/*
 * Decides whether a stored product preset can still be bought by resolving its cart product tree
 * against locally known products. getProductPresetByIdentifier loads the preset and its main
 * product and applies a security check. matchProduct then walks the sub-product map recursively,
 * requiring each entry to fit a same-named field of its parent and to pass
 * isProductPurchasableViaTimetable, which compares sale dates with network time. The result pairs
 * the local product and the preset with that verdict.
 */
package de.rendavia.mticket

import de.rendavia.mticket.buyticket.product.ProductPresetRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseLayoutField
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.ticket.security.SecurityLevel
import de.rendavia.mticket.model.ticket.security.TicketSecurityProvider
import javax.inject.Inject

class TickeosLibraryProductPresetMatcher @Inject constructor(
    private val productRepository: ProductRepository,
    private val productPresetRepository: ProductPresetRepository,
    private val networkTimeUtils: NetworkTimeUtils,
    private val ticketSecurityProvider: TicketSecurityProvider?
) {

    private val logTag: String = "TickeosLibraryProductMatcher"

    suspend fun getProductPresetByIdentifier(identifier: String): PresetMatchingResult {
        // An unknown identifier gives a result with neither a product nor a preset.
        val productPreset = productPresetRepository.getBlocking(identifier) ?: return PresetMatchingResult(null, null, false)

        val mainProductIdentifier: ProductIdentifier? = productPreset.cartProduct.productIdentifier
        val matchedLocalProduct : BaseProduct? = productRepository.getProductByIdentifier(mainProductIdentifier!!)
        val subProducts: Map<String,CartProduct> = productPreset.cartProduct.subProducts ?: emptyMap()

        // A missing local product or a failed security check keeps the preset in the result but
        // reports no product and not purchasable.
        if (matchedLocalProduct == null) {
            return PresetMatchingResult(null, productPreset, false)
        }

        if (isIllegalMoticsFallback(matchedLocalProduct)) {
            return PresetMatchingResult(null, productPreset, false)
        }

        val isPurchasable = matchProduct(matchedLocalProduct, subProducts)

        return PresetMatchingResult(matchedLocalProduct, productPreset, isPurchasable)
    }

    private suspend fun matchProduct(
        product: BaseProduct,
        subProducts: Map<String, CartProduct>
    ): Boolean {
        // The parent is checked first, so an empty sub-product map yields true only for a
        // purchasable product.
        if (!isProductPurchasableViaTimetable(product)) {
            return false
        }

        // Keys are field names of the parent and values are the chosen cart products. The first
        // failing entry ends the whole check with false.
        for (entry in subProducts.entries) {
            val subProductField = findSubProductField(product, entry.key)
            val currentSubProduct = entry.value
            // check if this subProduct is valid subProduct
            if (subProductField == null || !subProductField.subProductIdentifiers.contains(currentSubProduct.productIdentifier)) {
                // not valid
                LogCat.w(
                    logTag,
                    "matchProduct SubProductId ${currentSubProduct.productIdentifier} not found in field ${entry.key}"
                )
                return false
            }

            // make sure the sub product is available
            val matchingSubProduct = productRepository.getProductByIdentifier(
                currentSubProduct.productIdentifier
            )
            // A sub-product the repository does not know counts as not purchasable, because the
            // check returns false for null.
            if (!isProductPurchasableViaTimetable(matchingSubProduct)) {
                LogCat.w(logTag, "matchProduct SubProductId ${currentSubProduct.productIdentifier} is not purchasable via timetable")
                return false
            }

            // check sub-sub-products as well
            if (matchingSubProduct != null) {
                val subSubProducts = currentSubProduct.subProducts
                // The recursion follows the cart tree, so a sub-sub-product is checked against the
                // fields of its own parent, not those of the top product.
                if (subSubProducts != null && !matchProduct(
                        matchingSubProduct,
                        subSubProducts
                    )
                ) {
                    return false
                }
            }

        }
        return true

    }

    private fun isProductPurchasableViaTimetable(product: BaseProduct?): Boolean {
        if (product == null) {
            return false
        }
        // Base condition: the product is not flagged unsaleable and is flagged purchasable via
        // timetable.
        val isProductWithinTimeframe = product.isUnsaleable.not() && product.isPurchasableViaTimetable

        val saleDateFrom = product.saleDateFrom
        // The sale window applies only when both dates are set. With just one date set, the dates
        // are ignored. The bounds are inclusive: from 1000 and to 2000 accept a network time of
        // 1000 or 2000 but not 2001.
        if (saleDateFrom != null) {
            val saleDateTo = product.saleDateTo
            if (saleDateTo != null) {
                val now = networkTimeUtils.networkTime
                return isProductWithinTimeframe && saleDateFrom.time <= now && now <= saleDateTo.time
            }
        }
        return isProductWithinTimeframe
    }

    private fun findSubProductField(product: BaseProduct?, name: String): BaseLayoutField? {
        if (product != null) {
            for (field in product.subProductFields) {
                // The first field whose name equals the map key is used.
                if (field.name == name) {
                    return field
                }
            }
        }
        return null
    }
    private fun isIllegalMoticsFallback(product: BaseProduct): Boolean {
        // True only for a product that has ticket security enabled and is not marked as fallback,
        // when a provider is present and reports a level other than SECURE. With no provider, this
        // is always false.
        return ((product.isTicketSecurityEnabled
                && !product.isTicketSecurityFallback)
                && (ticketSecurityProvider != null
                && ticketSecurityProvider.securityLevel != SecurityLevel.SECURE))
    }
}
