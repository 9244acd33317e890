/*
 * Groups a form's fields under an optional title, converted from the layout block DTO with each
 * field converted in order.
 */
package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.LayoutBlockDto
import java.io.Serializable

/**
 * A titled group of the fields of a product's form.
 */
data class LayoutBlock(val title: String?, val fields: List<BaseLayoutField>) : Serializable {
    companion object {
        @JvmStatic
        fun fromDto(dto: LayoutBlockDto): LayoutBlock = LayoutBlock(dto.title, dto.fields.map { BaseLayoutField.fromDto(it) })
    }
}
