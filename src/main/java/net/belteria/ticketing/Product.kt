/*
 * Product is a serializable ticket product carrying catalog text, pricing, option lists, child
 * products and purchase rules, plus mutable fields for the current price, selected child and
 * favourite flag. JSON conversion of one product or a list goes through the shared
 * jsonTicketingParserEncodingDefaults instance.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import net.belteria.ticketing.data.TicketDetail

/**
 * The three option lists and childProducts have no defaults, so decoding fails unless the JSON
 * supplies them.
 */
@Serializable
public data class Product(
    val tariff: String? = "",
    val tariffDisplay: String? = "",
    val efaId: String = "",
    val description: String = "",
    val rawDescriptionMap: Map<String, String>? = null,
    val name: String = "",
    val shortDescription: String = "",
    val rawShortDescriptionMap: Map<String, String>? = null,
    val isHidden: Boolean = false,
    val fromPrice: Price? = null,
    var actualPrice: Price? = null,
    val configurableOptions: List<ProductOption>,
    val customRequiredOptions: List<ProductOption>,
    val customOptionalOptions: List<ProductOption>,
    val childProducts: List<ChildProduct>,
    val totalCredit: Int = 1,
    var mainTicketDetail: TicketDetail? = null,
    var activeChildProduct: ChildProduct? = null,
    val sort: Int = -1,
    val productCategory: ProductCategory? = null,
    val canBePurchasedExternally: Boolean = false,
    var isFavourite: Boolean = false,
    var selectedChild: ChildProduct? = null,
    val ticketDependencies: List<TicketDependency>? = null,
    val bonusTickets: List<TicketDependency>? = null,
    val source: Int = 0,
    val areaRestriction: String? = null,
    val jpOnly: Boolean = false,
    val isBestSelling: Boolean = false,
    val paymentMethodBlacklist: List<Int>? = null,
    val termsAndConditions: List<TermsAndConditions>? = null,
    val authorizationRequiredHints:List<AuthorizationRequiredHint>? = null,
    val guestOrderConfiguration: GuestOrderConfiguration? = null,
    val externalPurchaseUrl: ExternalPurchaseUrl? = null
) {
    // Serialized, but not part of equals/hashCode/toString/copy
    public var customProperties: JsonObject = JsonObject(emptyMap())

    internal fun allProductOptions(): List<ProductOption> {
        // Keeps the order configurable, then required custom, then optional custom; duplicates are
        // kept and empty lists give an empty result.
        return listOf(configurableOptions, customRequiredOptions, customOptionalOptions).flatten()
    }

    fun toJson(): String {
        // Uses the same Json instance as fromJson, so a product written here decodes under the
        // same configuration.
        return jsonTicketingParserEncodingDefaults.encodeToString(this)
    }

    companion object {
        /**
         * The source field defaults to 0, which matches Source_DirectPurchase.
         */
        const val Source_DirectPurchase = 0
        const val Source_FromJP = 1

        fun fromJson(str: String): Product? {
            // Decoding as a nullable type turns a JSON null literal into null, while malformed or
            // incomplete input throws instead.
            return jsonTicketingParserEncodingDefaults.decodeFromString<Product?>(str)
        }

        fun toJson(products: List<Product>): String {
            // Encodes the whole list as one JSON array.
            return jsonTicketingParserEncodingDefaults.encodeToString(products)
        }
    }
}
