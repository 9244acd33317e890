package de.rendavia.mticket.productdata

import android.content.Context

import com.google.gson.JsonSyntaxException

import de.rendavia.mticket.GetValidPurchasesWithDataCallback
import de.rendavia.mticket.GetValidPurchasesWithSimpleDataCallback
import de.rendavia.mticket.TICKeosMobileShopPurchaseWithProductData
import de.rendavia.mticket.TICKeosMobileShopPurchaseWithSimpleProductData
import de.rendavia.mticket.TICKeosMobileShopLocation
import de.rendavia.mticket.buyticket.product.ProductPresetRepositoryWrapper
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseLayoutField
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductPreset
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.peer.ticket.TicketMetaRepository

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility class that works like a reversed search algorithm (purchase to cart product).
 */
public class ProductDataReverseSearcher {

    public companion object {
        /**
         * Role values must equal BaseLayoutField.role exactly. The tariff group role is spelled as
         * it appears in the product data.
         */
        private const val ROLE_TARIFF_LEVEL: String = "tariffLevel"
        private const val ROLE_COMFORT_LEVEL: String = "comfortLevel"
        private const val ROLE_TARIFF_GROUP: String = "tarifgruppe"
        private const val QUANTITY_DEFAULT: Int = 1

        /**
         * Gets the list of all (valid) purchases with ProductData if possible (this means all data that is contained inside a purchase should be
         * returned). The list is loaded in the background and passed to the callback. The returning list
         * should only contain valid purchases (expired purchases are sorted out).
         *
         * @param context context in which the PurchaseWithProductData list should be searched.
         * @param callback result callback.
         */
        @JvmStatic
        public fun getValidPurchasesWithProductDataAsync(context: Context, callback: GetValidPurchasesWithDataCallback<in TICKeosMobileShopPurchaseWithProductData>) {
            // Loading runs on the IO dispatcher and the callback runs on Main. If loading throws,
            // the coroutine ends and the callback is never called.
            CoroutineScope(Dispatchers.IO).launch {
                getValidPurchasesWithProductData(context).let {
                    withContext(Dispatchers.Main) {
                        callback.onLoadingFinished(it)
                    }
                }
            }
        }

        /**
         * Gets the list of all (valid) purchases with SimpleProductData if possible (this means all data that is contained inside a purchase should be
         * returned). The list is loaded in the background and passed to the callback. The returning list
         * should only contain valid purchases (expired purchases are sorted out).
         *
         * @param context context in which the PurchaseWithSimpleProductData list should be searched.
         * @param callback callback that returns the result PurchaseWithSimpleProductData-list.
         */
        @JvmStatic
        public fun getValidPurchasesWithSimpleProductDataAsync(context: Context, callback: GetValidPurchasesWithSimpleDataCallback<in TICKeosMobileShopPurchaseWithSimpleProductData>) {
            CoroutineScope(Dispatchers.IO).launch {
                getValidPurchasesWithSimpleProductData(context).let {
                    withContext(Dispatchers.Main) {
                        callback.onLoadingFinished(it)
                    }
                }
            }
        }

        /**
         * Gets the list of all (valid) purchases with SimpleProductData if possible (this means all data that is contained inside a purchase should be
         * returned). The returning list should only contain valid purchases (expired purchases are sorted out).
         *
         * @param context context in which the PurchaseWithSimpleProductData list should be searched.
         */
        internal suspend fun getValidPurchasesWithSimpleProductData(context: Context): Collection<TICKeosMobileShopPurchaseWithSimpleProductData> {
            val purchaseList: MutableList<TICKeosMobileShopPurchaseWithSimpleProductData> = mutableListOf()

            for (ticket in getUnexpiredTickets(context)) {
                // Tickets without a rebuy cart product are skipped. Unlike the full-data variant,
                // no product lookup is needed here.
                val cartProduct: CartProduct = ticket.rebuyNextAction.cartProduct ?: continue
                PurchaseWithSimpleProductData().also {
                    fillBaseData(it, cartProduct, ticket)
                    it.tmsIdentifier = getProductPresetIdentifierByCartProduct(context, cartProduct)
                    fillTicketData(it, ticket)
                    purchaseList.add(it)
                }
            }
            return purchaseList
        }

        /**
         * Gets the list of all (valid) purchases with ProductData if possible (this means all data that is contained inside a purchase should be
         * returned). The returning list should only contain valid purchases (expired purchases are sorted out).
         *
         * @param context context in which the ProductData list should be searched.
         */
        internal suspend fun getValidPurchasesWithProductData(context: Context): Collection<TICKeosMobileShopPurchaseWithProductData> {
            val list: MutableList<PurchaseWithProductData> = mutableListOf()
            val ticketMetaRepository: TicketMetaRepository = MainComponentLocator.getMainComponent(context).ticketMetaRepository
            val allTickets: List<BaseTicketMeta> = ticketMetaRepository.getUnexpiredTickets()
            val productRepository: ProductRepository = MainComponentLocator.getMainComponent(context).productRepository

            for (ticket in allTickets) {
                val cartProduct: CartProduct = ticket.rebuyNextAction.cartProduct ?: continue
                // Tickets whose product is no longer in the repository are dropped from the
                // result.
                val product: BaseProduct = productRepository.getProductByIdentifier(cartProduct.productIdentifier) ?: continue
                PurchaseWithProductData().also {
                    it.tmsProductIdentifier = product.ticketMatchingName
                    fillBaseData(it, cartProduct, ticket)
                    fillSubProducts(it, cartProduct, productRepository, product)
                    fillTicketData(it, ticket)
                    list.add(it)
                }
            }

            return list
        }

        private suspend fun fillSubProducts(productData: ProductData, cartProduct: CartProduct, productRepository: ProductRepository, product: BaseProduct) {
            val subProducts: Map<String, CartProduct> = cartProduct.subProducts ?: emptyMap()
            for ((key, value) in subProducts) {
                val subProduct: BaseProduct? = productRepository.getProductByIdentifier(value.productIdentifier)
                var searchedField: BaseLayoutField? = null
                // There is no break, so if several layout fields share the key, the last one wins.
                for (layoutField in product.subProductFields) {
                    if (layoutField.name == key) {
                        searchedField = layoutField
                    }
                }
                if (searchedField == null) {
                    continue
                }

                // Tariff level and tariff group both write the same identifier, so a later
                // matching subproduct overwrites an earlier one.
                if (searchedField.role == ROLE_TARIFF_LEVEL || searchedField.role == ROLE_TARIFF_GROUP) {
                    // A subproduct missing from the repository still overwrites the identifier,
                    // setting it to null.
                    productData.tmsTariffLevelIdentifier = subProduct?.ticketMatchingName
                    continue
                }

                if (searchedField.role == ROLE_COMFORT_LEVEL) {
                    productData.tmsComfortLevelIdentifier = subProduct?.ticketMatchingName
                }
            }
        }

        /**
         * Start, via and destination locations are set only when present, so an absent location
         * leaves the field unchanged. Quantity is always QUANTITY_DEFAULT (1).
         */
        private fun fillBaseData(productData: BaseProductData, cartProduct: CartProduct, ticketMeta: BaseTicketMeta) {
            with(productData) {
                tmsValidityBegin = ticketMeta.validityBegin
                tmsPrice = ticketMeta.price
                tmsCurrency = ticketMeta.currency
                tmsTariffZoneIdentifiers = cartProduct.zones
                tmsQuantity = QUANTITY_DEFAULT
                if (cartProduct.startLocation != null) {
                    tmsStartLocation = ShopLocation(cartProduct.startLocation!!)
                }
                if (cartProduct.viaLocations != null) {
                    val locations = mutableListOf<TICKeosMobileShopLocation>()
                    for (location in cartProduct.viaLocations!!) {
                        locations.add(ShopLocation(location))
                    }
                    tmsViaLocations = locations
                }
                if (cartProduct.destinationLocation != null) {
                    tmsDestinationLocation = ShopLocation(cartProduct.destinationLocation!!)
                }
            }
        }

        private fun fillTicketData(ticketData: TicketDataSettable, meta: BaseTicketMeta) {
            ticketData.tmsTicketName = meta.title
            ticketData.tmsPurchaseId = meta.purchaseId
            // Date(Long) reads validityEnd as milliseconds since the epoch.
            ticketData.tmsValidityEnd = Date(meta.validityEnd)
            ticketData.tmsDescription = meta.description
        }

        private suspend fun getUnexpiredTickets(context: Context): List<BaseTicketMeta> =
                MainComponentLocator.getMainComponent(context).ticketMetaRepository.getUnexpiredTickets()

        /**
         * Presets are reloaded on every call, once per ticket, and the first preset matching both
         * productIdentifier and subproducts wins.
         */
        private fun getProductPresetIdentifierByCartProduct(context: Context, cartProduct: CartProduct): String {
            val productPresets: List<ProductPreset> = ProductPresetRepositoryWrapper(context).getAll()
            for (preset in productPresets) {
                if (preset.cartProduct.productIdentifier == cartProduct.productIdentifier) {
                    val presetSubproducts: Map<String, CartProduct> = preset.cartProduct.subProducts ?: emptyMap()
                    if (isSubproductMatch(cartProduct, presetSubproducts)) {
                        return preset.identifier
                    }
                }
            }
            return ""
        }

        /*
         * Compare only subproducts which come inside preset. If preset not contains, but cartProduct has it we just ignore it.
         * A preset without any subproducts never matches.
         */
        private fun isSubproductMatch(cartProduct: CartProduct, subproducts: Map<String, CartProduct>): Boolean {
            val cartProductSubproducts: Map<String, CartProduct>? = cartProduct.subProducts
            var isMatch = false
            for (subproduct in subproducts) {
                if (cartProductSubproducts != null && cartProductSubproducts.containsKey(subproduct.key)) {
                    // A JsonSyntaxException or IllegalStateException while reading the cart
                    // subproduct falls through to return false, so it counts as a mismatch.
                    try {
                        if (cartProductSubproducts[subproduct.key]?.productIdentifier == subproduct.value.productIdentifier) {
                            isMatch = true
                            continue
                        }
                    } catch (ex: JsonSyntaxException) {
                        // treated as a mismatch
                    } catch (ex: IllegalStateException) {
                        // treated as a mismatch
                    }
                }
                // Reached when the key is missing, the cart has no subproducts, or the identifiers
                // differ. One such preset entry rejects the whole preset.
                return false
            }
            return isMatch
        }
    }
}
