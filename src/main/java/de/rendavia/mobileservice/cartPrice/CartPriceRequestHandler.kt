/*
 * Declares the contract for pricing a cart: an optional CartPriceRequestDto goes in, and a
 * ResponseResult with the response and status comes back.
 */
package de.rendavia.mobileservice.cartPrice

import de.rendavia.mobileservice.cartPrice.dto.CartPriceRequestDto
import de.rendavia.mobileservice.cartPrice.dto.CartPriceResponseDto
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.MobileServiceResponse

interface CartPriceRequestHandler {
    /**
     * Callers may omit authProvider, which then arrives as null.
     */
    suspend fun getCartPrice(
        dto: CartPriceRequestDto?,
        authProvider: AuthProvider? = null
    ): MobileServiceResponse.ResponseResult<CartPriceResponseDto>
}
