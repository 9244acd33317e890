/*
 * Builds one form row from a layout field at construction. It inflates the row, shows the label,
 * locks the input when read-only and attaches the row to the parent in the same step. Edits reach
 * the optional listener after every text change. validate turns the trimmed text, the field's
 * required flag and its pattern into a message, which the caller hands to showError to display or
 * hide.
 */
package de.rendavia.mticket.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import de.rendavia.mticket.model.product.BaseLayoutField
import de.tickeos.mobile.android.R

/**
 * One text field of a product's form, added to parent: its label, its value and the message of
 * what is wrong with it.
 */
class LayoutFieldManager(val field: BaseLayoutField, parent: ViewGroup, readOnly: Boolean) {

    interface OnFieldValueChangedListener {
        fun onFieldValueChanged(fieldManager: LayoutFieldManager)
    }

    var onFieldValueChangedListener: OnFieldValueChangedListener? = null

    private val view: View = LayoutInflater.from(parent.context).inflate(R.layout.eos_ms_layout_field, parent, false)

    private val input: EditText = view.requireViewById(R.id.eos_ms_field_value)

    private val error: TextView = view.requireViewById(R.id.eos_ms_field_error)

    /**
     * Falls back to the field's name when it has no label; the same text appears in the row and in
     * the error messages.
     */
    private val label: String = field.label ?: field.name

    /**
     * Runs after the properties above it are set, so it must stay below them.
     */
    init {
        view.requireViewById<TextView>(R.id.eos_ms_field_label).text = label
        input.isEnabled = !readOnly
        // Fires for setText as well as for typing, so filling in a value also notifies the
        // listener.
        input.doAfterTextChanged { onFieldValueChangedListener?.onFieldValueChanged(this) }
        parent.addView(view)
    }

    /** The text entered, trimmed. */
    var value: String
        get() = input.text.toString().trim()
        set(value) = input.setText(value)

    /** What is wrong with the value (required but empty, or not matching the pattern), or null. */
    fun validate(context: Context): String? {
        val pattern = field.pattern
        return when {
            // An empty value is never checked against the pattern, so a field that is not required
            // and is empty yields null.
            value.isEmpty() -> if (field.isRequired) context.getString(R.string.eos_ms_error_field_required, label) else null
            // The whole trimmed value must match: with pattern \d{5} the text " 1234 " becomes
            // "1234" and fails. An invalid pattern throws here.
            pattern != null && !Regex(pattern).matches(value) ->
                field.errorMessage ?: context.getString(R.string.eos_ms_error_field_invalid, label)
            else -> null
        }
    }

    fun showError(message: String?) {
        error.text = message
        // GONE rather than INVISIBLE, so a row without an error takes no space.
        error.visibility = if (message == null) View.GONE else View.VISIBLE
    }
}
