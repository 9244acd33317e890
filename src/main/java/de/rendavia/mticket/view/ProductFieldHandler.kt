/*
 * Gathers the field rows of all blocks into one list, in block order, and gives each row the same
 * change listener. fillFields copies values in by field name, and hasLocalErrors validates every
 * row and can show the messages. putFieldValues writes the trimmed values back out under the same
 * names, so a round trip keeps each field's name as its key.
 */
package de.rendavia.mticket.view

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import de.rendavia.mticket.model.product.PresentableProduct

/**
 * The fields of a product's form as one: filled from and put into JSON under the fields' names,
 * and checked before they are sent.
 */
class ProductFieldHandler(
    private val context: Context,
    blocks: List<LayoutBlockManager.Block>,
    private val product: PresentableProduct,
    listener: LayoutFieldManager.OnFieldValueChangedListener?
) {
    /**
     * Replaces any listener a row already had.
     */
    private val fields = blocks.flatMap { it.fields }.onEach { it.onFieldValueChangedListener = listener }

    /** None of the fields starts another activity, so no result is for them. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /** Sets each field that values names to its value. */
    fun fillFields(values: JsonObject) {
        // Absent keys, JSON null, objects and arrays leave the row as it is; numbers and booleans
        // arrive as their text.
        fields.forEach { field ->
            values.get(field.field.name)?.takeIf { it.isJsonPrimitive }?.let { field.value = it.asString }
        }
    }

    /** Whether a field's value is wrong; with showErrors each field shows its message (or none). */
    fun hasLocalErrors(showErrors: Boolean): Boolean = fields.map { field ->
        field.validate(context).also { if (showErrors) field.showError(it) }
    }.any { it != null }

    /**
     * Puts each field's value into target under its name (empty ones only with includeEmptyFields),
     * and the product's identifier as "productIdentifier" unless omitProductIdentifier.
     */
    fun putFieldValues(target: JsonObject, includeEmptyFields: Boolean, omitProductIdentifier: Boolean) {
        if (!omitProductIdentifier) target.addProperty("productIdentifier", product.productIdentifier.productId)
        // addProperty replaces an existing key. A field named productIdentifier would therefore
        // overwrite the one written above, and of two fields with one name the later wins.
        fields.filter { includeEmptyFields || it.value.isNotEmpty() }.forEach { target.addProperty(it.field.name, it.value) }
    }
}
