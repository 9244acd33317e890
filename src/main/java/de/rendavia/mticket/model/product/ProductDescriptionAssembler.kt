/*
 * Builds a one-line summary of a filled-in product from its form values.
 */
package de.rendavia.mticket.model.product

import com.google.gson.JsonObject

/**
 * Describes a product filled in through its form: its name, then each field of its layout blocks
 * that has a value, as "label: value".
 */
class ProductDescriptionAssembler {
    /**
     * Take name "Monthly", fields zone (label "Zone") and via (no label), and values
     * {"zone":"A","via":"B"}: the result is "Monthly, Zone: A, via: B". Objects, arrays and JSON
     * null are skipped.
     */
    fun getDescription(product: PresentableProduct, values: JsonObject): String {
        val fields = product.layoutBlocks.flatMap { it.fields }.mapNotNull { field ->
            values.get(field.name)?.takeIf { it.isJsonPrimitive }?.let { "${field.label ?: field.name}: ${it.asString}" }
        }
        return (listOfNotNull(product.name) + fields).joinToString(", ")
    }
}
