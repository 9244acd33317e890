/*
 * Sends a buy request as a POST to the BuyResource route using the client from ClientProvider. It
 * returns the decoded BuyResponseDto paired with the HTTP status code.
 */
package de.rendavia.mobileservice.buy

import de.rendavia.mobileservice.buy.dto.BuyRequestDto
import de.rendavia.mobileservice.buy.dto.BuyResponseDto
import de.rendavia.mobileservice.buy.resource.BuyResource
import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

class BuyRequestHandlerImpl(
    private val client: ClientProvider
) : BuyRequestHandler {
    override suspend fun buy(dto: BuyRequestDto?): MobileServiceResponse.ResponseResult<BuyResponseDto> {
        val response = client.getClient().post(BuyResource()) {
            setBody(dto)
        }
        // The status is passed on as its number without checking for success, so callers decide
        // how to treat non-2xx results.
        return MobileServiceResponse.ResponseResult(response.body<BuyResponseDto>(), response.status.value)
    }
}
