/*
 * Sends the customer catalogue request through the default client and hands the static one to
 * StaticRequestHandler, so both paths return the same ProductResponseDto shape.
 */
package de.rendavia.mobileservice.product

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.core.staticrequest.StaticRequestHandler
import de.rendavia.mobileservice.product.dto.ProductResponseDto
import de.rendavia.mobileservice.product.dto.ProductStaticRequestDto
import de.rendavia.mobileservice.product.resource.ProductResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class ProductRequestHandlerImpl(
    private val client: ClientProvider,
    private val staticRequestHandler: StaticRequestHandler
) : ProductRequestHandler {
    override suspend fun getAllProducts(): ResponseResult<ProductResponseDto> {
        // The endpoint takes a POST whose body is an empty JSON object.
        val response = client.getClient().post(ProductResource()) { setBody("{}") }
        return ResponseResult(response.body<ProductResponseDto>(), response.status.value)
    }

    /**
     * Reads /static/products; an empty token sends no Authorization header.
     */
    override suspend fun getAllProductsStatic(dto: ProductStaticRequestDto): ResponseResult<ProductResponseDto> =
        staticRequestHandler.getStatic("products", dto.htaccess, ProductResponseDto.serializer())
}
