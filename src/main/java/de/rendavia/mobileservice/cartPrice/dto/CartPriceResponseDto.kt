package de.rendavia.mobileservice.cartPrice.dto

import kotlinx.serialization.Serializable

/**
 * The price of the cart, as a decimal string, and its currency.
 */
@Serializable
data class CartPriceResponseDto(val price: String, val currency: String)
