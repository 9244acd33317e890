package de.rendavia.mobileservice.buy.dto

import de.rendavia.mobileservice.cartPrice.dto.CartProductDto
import kotlinx.serialization.Serializable

/**
 * An order: quantity times the cart product.
 */
@Serializable
data class BuyRequestDto(val cartProduct: CartProductDto, val quantity: Int)
