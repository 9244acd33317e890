/*
 * Resolves a product name and its sub-product names into a local BaseProduct and the sub-product
 * fields those names fill. matchProduct queries the ProductRepository for candidates by name and
 * asks matchSubProduct to place each sub-product name in a field of the candidate, and the first
 * candidate that places every name wins. When the active backend enables reverse logic, an
 * unplaced name instead becomes the main product and matching restarts from it.
 */
package de.rendavia.mticket

import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.ticket.security.TicketSecurityProvider
import javax.inject.Inject

class TickeosLibraryProductMatcher @Inject constructor(
    private val productRepository: ProductRepository,
    private val ticketSecurityProvider: TicketSecurityProvider?
) {

    private val logTag: String = "TickeosLibraryProductMatcher"

    /**
     * A null product in the returned result means nothing matched.
     */
    suspend fun getBaseProductForMatchingProduct(product: TickeosLibraryProduct): MatchingResult {
        val productIdentifier = product.productIdentifier
        val subProducts = product.subProducts
        return matchProduct(productIdentifier, subProducts)
    }

    private suspend fun matchProduct(
        productName: String,
        subProductNames: List<String>
    ): MatchingResult {
        // Shared by all candidates and cleared at the start of each, so a partly matched candidate
        // leaves nothing behind for the next.
        val subProductMatchResults: MutableList<SubProductMatchResult> = ArrayList()
        val matchingProducts = productRepository.getProductsByMatchingName(productName)
        if (matchingProducts.isEmpty()) {
            return MatchingResult(null, emptyList(), ticketSecurityProvider)
        }

        for (product in matchingProducts) {
            subProductMatchResults.clear()
            // With no sub-product names, the first candidate the repository returns is accepted as
            // is.
            if (subProductNames.isEmpty()) {
                return MatchingResult(product, emptyList(), ticketSecurityProvider)
            }

            var haveAllSubProductsMatched = true
            for (subProductName in subProductNames) {
                val result = matchSubProduct(product, subProductName)
                if (result != null) {
                    subProductMatchResults.add(result)
                } else if (BackendManager.getActiveBackend()
                        .hasFeatureReverseLogicForPurchaseViaJourneyPlanner()
                ) {
                    // we go the reverse way: we try to match the sub product with other products
                    // and if that matches, the sub product and its sub products get loaded in recursion
                    subProductMatchResults.clear()
                    val subProductNamesCopy = ArrayList(subProductNames)
                    subProductNamesCopy.remove(subProductName)
                    // Each call drops one name, so the recursion ends: main A with subs [B, C]
                    // becomes main B with subs [C]. Its result is returned directly, and later
                    // candidates for the current name are not tried.
                    return matchProduct(
                        subProductName,
                        subProductNamesCopy
                    )
                } else {
                    // Without reverse logic, one unplaced name rejects this candidate and the
                    // outer loop moves on.
                    haveAllSubProductsMatched = false
                    break
                }
            }
            if (haveAllSubProductsMatched) {
                return MatchingResult(product, subProductMatchResults, ticketSecurityProvider)
            }
        }

        return MatchingResult(null, emptyList(), ticketSecurityProvider)
    }

    private suspend fun matchSubProduct(
        product: BaseProduct,
        subProductName: String
    ): SubProductMatchResult? {
        val matchingProductsList: List<BaseProduct> = productRepository.getProductsByMatchingName(
            subProductName
        )
        if (matchingProductsList.isEmpty()) {
            return null
        }

        val subProductFields = product.subProductFields

        for (matchingProduct in matchingProductsList) {
            for (subProductField in subProductFields) {
                // Repository order decides: the first candidate found in any field wins, and for
                // it the first field listing its identifier is used.
                if (subProductField.subProductIdentifiers.contains(matchingProduct.productIdentifier)) {
                    return SubProductMatchResult(subProductField, matchingProduct)
                }
            }
        }
        return null
    }
}
