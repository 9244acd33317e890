/*
 * Offers the catalogue two ways: per customer from /products with customer auth, or the shared
 * catalogue from the static file with an htaccess token; both decode as ProductResponseDto.
 */
package de.rendavia.mobileservice.product

import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.product.dto.ProductResponseDto
import de.rendavia.mobileservice.product.dto.ProductStaticRequestDto

interface ProductRequestHandler {
    /**
     * The products of the signed-in customer (sent with the customer's auth).
     */
    suspend fun getAllProducts(): ResponseResult<ProductResponseDto>

    /**
     * The products everyone sees, from the static file.
     */
    suspend fun getAllProductsStatic(dto: ProductStaticRequestDto): ResponseResult<ProductResponseDto>
}
