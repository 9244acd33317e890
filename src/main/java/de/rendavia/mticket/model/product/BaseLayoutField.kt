package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.LayoutFieldDto

/**
 * A field of a product that chooses one of the sub-products it allows.
 */
data class BaseLayoutField(val name: String, val subProductIdentifiers: List<ProductIdentifier>) {
    companion object {
        @JvmStatic
        fun fromDto(dto: LayoutFieldDto): BaseLayoutField =
            BaseLayoutField(dto.name, dto.subProductIdentifiers.map { ProductIdentifier.fromDto(it) })
    }
}
