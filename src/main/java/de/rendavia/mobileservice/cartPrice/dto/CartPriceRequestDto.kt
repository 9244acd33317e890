package de.rendavia.mobileservice.cartPrice.dto

import de.rendavia.mobileservice.product.dto.ProductIdentifierDto
import kotlinx.serialization.Serializable

/**
 * Asks the price of quantity times the cart product.
 */
@Serializable
data class CartPriceRequestDto(val cartProduct: CartProductDto, val quantity: Int)

/**
 * A product as it is put in the cart, with the sub-product chosen per sub-product field.
 */
@Serializable
data class CartProductDto(
    val productIdentifier: ProductIdentifierDto,
    val subProducts: Map<String, CartProductDto>? = null
)
