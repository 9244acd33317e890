/*
 * Builds the cart's product tree from a product preset and turns it into the DTO tree that the
 * cart requests send. Both directions recurse through subProducts.
 */
package de.rendavia.mticket.model.cartprice

import de.rendavia.mobileservice.cartPrice.dto.CartProductDto
import de.rendavia.mobileservice.product.dto.ProductIdentifierDto
import de.rendavia.mobileservice.productPresets.dto.ProductPresetsResponseDto
import de.rendavia.mticket.model.product.ProductIdentifier

/**
 * A product as it is put in the cart: the product, and per sub-product field the sub-product
 * chosen for it (itself a cart product).
 */
class CartProduct {
    var productIdentifier: ProductIdentifier? = null

    /**
     * Keyed by sub-product field name. It is null, not an empty map, when there are none, and both
     * conversions keep it null.
     */
    var subProducts: Map<String, CartProduct>? = null

    /** As the cart price and buy requests send it; throws without a product identifier. */
    fun toDto(): CartProductDto = CartProductDto(
        ProductIdentifierDto(productIdentifier!!.productId),
        subProducts?.mapValues { (_, subProduct) -> subProduct.toDto() }
    )

    companion object {
        @JvmStatic
        fun fromProductPresetResponseDto(dto: ProductPresetsResponseDto): CartProduct = CartProduct().also {
            it.productIdentifier = ProductIdentifier.fromDto(dto.productIdentifier)
            // The recursion ends at presets without sub-products.
            it.subProducts = dto.subProducts?.mapValues { (_, subProduct) -> fromProductPresetResponseDto(subProduct) }
        }
    }
}
