package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.ProductIdentifierDto

/**
 * Names a product of the backend's catalogue.
 */
data class ProductIdentifier(val productId: String) {
    companion object {
        @JvmStatic
        fun fromDto(dto: ProductIdentifierDto): ProductIdentifier = ProductIdentifier(dto.productId)
    }
}
