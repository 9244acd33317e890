package de.rendavia.mobileservice.productPresets.dto

import de.rendavia.mobileservice.product.dto.ProductIdentifierDto
import kotlinx.serialization.Serializable

/**
 * A product as a preset fills it in: the product, and per sub-product field the sub-product
 * chosen (which may again choose its own).
 */
@Serializable
data class ProductPresetsResponseDto(
    val productIdentifier: ProductIdentifierDto,
    val subProducts: Map<String, ProductPresetsResponseDto>? = null
)
