/*
 * Declares reading all product presets, returned as a map from preset identifier to the filled-in
 * product.
 */
package de.rendavia.mobileservice.productPresets

import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.productPresets.dto.ProductPresetsResponseDto

interface ProductPresetsRequestHandler {
    /**
     * The product presets by their identifier.
     */
    suspend fun getProductPresets(): ResponseResult<Map<String, ProductPresetsResponseDto>>
}
