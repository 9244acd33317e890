/*
 * Describes the catalogue decoded from both the customer and the static product replies. Almost
 * every field has a default, so a product sent with only its identifier still decodes; only
 * products itself and each productIdentifier are required. The category tree is not modelled and
 * stays raw JSON, defaulting to an empty array when absent. Products refer to one another through
 * ProductIdentifierDto: layout fields list the sub-products they may choose, and cart products and
 * presets name products the same way.
 */
package de.rendavia.mobileservice.product.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * The product catalogue, and the tree of categories the shop lists it in (kept as sent).
 */
@Serializable
data class ProductResponseDto(
    val products: List<ProductDto>,
    val categoryTree: JsonElement = JsonArray(emptyList())
)

/**
 * A product: its identifier, names, whether and when it is sold (saleDateFrom/To are ISO
 * instants; both set make a sale window), its ticket security, and the fields that choose its
 * sub-products. A storable product is kept in the customer storage (a season ticket), filled in
 * through the form of its layout blocks.
 */
@Serializable
data class ProductDto(
    val productIdentifier: ProductIdentifierDto,
    val name: String? = null,
    val matchingName: String? = null,
    val unsaleable: Boolean = false,
    val purchasableViaTimetable: Boolean = false,
    val saleDateFrom: String? = null,
    val saleDateTo: String? = null,
    val ticketSecurityEnabled: Boolean = false,
    val ticketSecurityFallback: Boolean = false,
    val subProductFields: List<LayoutFieldDto> = emptyList(),
    val storable: Boolean = false,
    val layoutBlocks: List<LayoutBlockDto> = emptyList()
)

/**
 * Data-class equality makes two identifiers equal exactly when their productId strings are equal.
 */
@Serializable
data class ProductIdentifierDto(val productId: String)

/**
 * A field of a product's form that chooses a sub-product among subProductIdentifiers, or takes a
 * text: its label, whether it must be filled, and the pattern a text must match with the message
 * shown when it does not.
 */
@Serializable
data class LayoutFieldDto(
    val name: String,
    val subProductIdentifiers: List<ProductIdentifierDto> = emptyList(),
    val label: String? = null,
    val required: Boolean = false,
    val pattern: String? = null,
    val errorMessage: String? = null
)

/**
 * A titled group of the fields of a product's form.
 */
@Serializable
data class LayoutBlockDto(val title: String? = null, val fields: List<LayoutFieldDto> = emptyList())
