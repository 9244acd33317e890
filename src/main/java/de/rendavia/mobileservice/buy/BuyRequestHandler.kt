/*
 * Declares the purchase call: a cart product with its quantity goes in, and the reply carries the
 * purchase ids with the HTTP status.
 */
package de.rendavia.mobileservice.buy

import de.rendavia.mobileservice.buy.dto.BuyRequestDto
import de.rendavia.mobileservice.buy.dto.BuyResponseDto
import de.rendavia.mobileservice.core.MobileServiceResponse

interface BuyRequestHandler {
    /**
     * Orders the cart for the signed-in customer; the reply names the purchases made.
     */
    suspend fun buy(dto: BuyRequestDto?): MobileServiceResponse.ResponseResult<BuyResponseDto>
}
