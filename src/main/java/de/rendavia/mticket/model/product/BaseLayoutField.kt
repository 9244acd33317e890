/*
 * Describes one product field, either a sub-product choice or a text input with validation data,
 * built from the backend's layout field DTO.
 */
package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.LayoutFieldDto
import java.io.Serializable

/**
 * A field of a product that chooses one of the sub-products it allows, or, in the form of its
 * layout blocks, takes a text (label, required, the pattern it must match and the message when not).
 */
data class BaseLayoutField(
    val name: String,
    val subProductIdentifiers: List<ProductIdentifier>,
    val label: String? = null,
    val isRequired: Boolean = false,
    val pattern: String? = null,
    val errorMessage: String? = null
) : Serializable {
    companion object {
        /**
         * Serializable because BaseProduct writes itself, fields included, into parcels through
         * Java serialization. required maps to isRequired.
         */
        @JvmStatic
        fun fromDto(dto: LayoutFieldDto): BaseLayoutField = BaseLayoutField(
            dto.name, dto.subProductIdentifiers.map { ProductIdentifier.fromDto(it) },
            dto.label, dto.required, dto.pattern, dto.errorMessage
        )
    }
}
