/*
 * Posts a cart-price request to CartPriceResource and returns the decoded CartPriceResponseDto
 * with the HTTP status code. The client comes from MobileServiceKtorClient, and a client obtained
 * for a given AuthProvider lives only for the duration of this call.
 */
package de.rendavia.mobileservice.cartPrice

import de.rendavia.mobileservice.cartPrice.dto.CartPriceRequestDto
import de.rendavia.mobileservice.cartPrice.dto.CartPriceResponseDto
import de.rendavia.mobileservice.cartPrice.resource.CartPriceResource
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.MobileServiceKtorClient
import de.rendavia.mobileservice.core.MobileServiceResponse

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class CartPriceRequestHandlerImpl(
    private val clientProvider: MobileServiceKtorClient
) : CartPriceRequestHandler {
    override suspend fun getCartPrice(
        dto: CartPriceRequestDto?,
        authProvider: AuthProvider?
    ): MobileServiceResponse.ResponseResult<CartPriceResponseDto> {
        // A supplied authProvider gets its own client from getClient, closed after the call; null
        // falls back to the provider's default client.
        val client = if (authProvider != null) {
            clientProvider.getClient(authProvider)
        } else {
            clientProvider.getClient()
        }
        try {
            val response = client.post(CartPriceResource()) {
                setBody(dto)
            }
            // The status is returned as its numeric value without checking for success.
            return MobileServiceResponse.ResponseResult(response.body<CartPriceResponseDto>(), response.status.value)
        } finally {
            // Because this runs in finally, the per-call client is closed even when post or body
            // decoding throws, so none is left open.
            if (authProvider != null) client.close()
        }
    }

}
