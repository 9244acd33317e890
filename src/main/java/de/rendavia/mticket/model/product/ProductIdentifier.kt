/*
 * Wraps a catalogue product id. Equality and hashing follow the id, and it is Serializable for
 * BaseProduct's parcels.
 */
package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.ProductIdentifierDto
import java.io.Serializable

/**
 * Names a product of the backend's catalogue.
 */
data class ProductIdentifier(val productId: String) : Serializable {
    companion object {
        @JvmStatic
        fun fromDto(dto: ProductIdentifierDto): ProductIdentifier = ProductIdentifier(dto.productId)
    }
}
