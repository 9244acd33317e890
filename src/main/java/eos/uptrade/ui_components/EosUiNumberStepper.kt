package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.getFraction

/**
 * A customizable number stepper component that allows users to increase or decrease a numerical value within defined limits.
 * This component provides a graphical interface with buttons to adjust the value and optionally display the current value.
 *
 * @property minValue The minimum allowable value of the stepper.
 * @property maxValue The maximum allowable value of the stepper.
 *
 * @constructor Creates an instance of EosUiNumberStepper with the given context, attributes, and style.
 *
 * @param context The context in which the component is created.
 * @param attrs Optional attributes set in XML.
 * @param defStyleAttr Default style attribute.
 */
class EosUiNumberStepper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_VALUE_MIN = 0          // Default minimum value if not specified
        const val DEFAULT_VALUE_MAX = 20         // Default maximum value if not specified
    }

    var minValue = DEFAULT_VALUE_MIN
        set(value) {
            // Changing a bound does not move value; only the buttons' enabled state follows.
            field = value
            updateButtonState()
        }
    var maxValue = DEFAULT_VALUE_MAX
        set(value) {
            field = value
            updateButtonState()
        }

    // Current value of the number stepper
    var value = minValue
        set(value) {
            // Programmatic assignments also notify the listener, and they are not clamped to the
            // bounds.
            if (field != value) {
                field = value
                valueView.text = value.toString()  // Update the displayed text
                updateButtonState()  // Update the button states based on the new value
                listener?.onNumberStepperValueChange(value)  // Notify any registered listener
            }
        }

    // Whether the value text is visible
    var isValueVisible: Boolean
        get() = valueView.isVisible
        set(value) {
            valueView.isVisible = value
        }

    // View elements
    private val valueView: TextView      // Text view for the numeric value
    private val decreaseView: View       // Button view to decrease value
    private val increaseView: View       // Button view to increase value

    private var listener: NumberStepperListener? = null  // Listener for value changes

    init {
        inflate(context, R.layout.eos_ui_number_stepper_layout, this)

        // Initialize view references
        valueView = findViewById(R.id.eos_ui_stepper_value)
        decreaseView = findViewById(R.id.eos_ui_stepper_decrease)
        increaseView = findViewById(R.id.eos_ui_stepper_increase)

        // Extract and apply custom attributes from XML
        val styleable = R.styleable.EosUiNumberStepper
        context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0).apply {
            // These setters call updateButtonState, which needs the button views found above.
            minValue = getInt(R.styleable.EosUiNumberStepper_eosUiNumberStepperMinValue, DEFAULT_VALUE_MIN)
            maxValue = getInt(R.styleable.EosUiNumberStepper_eosUiNumberStepperMaxValue, DEFAULT_VALUE_MAX)
            // coerceIn throws if minValue is greater than maxValue, so the XML bounds must be
            // ordered. An initial value of 25 with bounds 0 to 20 becomes 20.
            value = getInt(R.styleable.EosUiNumberStepper_eosUiNumberStepperInitialValue, minValue)
                .coerceIn(minValue, maxValue)
            isValueVisible = getBoolean(R.styleable.EosUiNumberStepper_eosUiNumberStepperValueIsVisible, true)
            recycle()
        }

        // Set click listeners for increase and decrease buttons
        decreaseView.setOnClickListener {
            decrease()
        }

        increaseView.setOnClickListener {
            increase()
        }

        // Initial UI update
        valueView.text = value.toString()
    }

    /**
     * Decreases the value by 1, within the bounds of [minValue].
     */
    private fun decrease() {
        // Clamping also pulls an out-of-range value back: with maxValue 20 and value 25, a
        // decrease gives 20. At minValue the result equals the current value, so nothing is
        // notified.
        value = (value - 1).coerceIn(minValue, maxValue)
    }

    /**
     * Increases the value by 1, within the bounds of [maxValue].
     */
    private fun increase() {
        value = (value + 1).coerceIn(minValue, maxValue)
    }

    /**
     * Enables or disables the component, adjusting alpha and updating button states.
     *
     * @param enabled [Boolean] indicating whether to enable or disable the stepper.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Only the buttons are dimmed; valueView keeps its alpha.
        val alpha = getFraction(context, if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)
        increaseView.alpha = alpha
        decreaseView.alpha = alpha
        // Runs after super so isEnabled already holds the new state.
        updateButtonState()
    }

    /**
     * Disables buttons if the value reaches limits, even when enabled.
     */
    private fun updateButtonState() {
        // A button at its limit stays disabled even when the stepper is enabled. For example,
        // value 20 with maxValue 20 disables increase.
        decreaseView.isEnabled = isEnabled && value > minValue
        increaseView.isEnabled = isEnabled && value < maxValue
    }

    /**
     * Sets a listener to respond to value changes.
     */
    fun setNumberStepperListener(listener: NumberStepperListener) {
        // Replaces any earlier listener, so only one listener is held at a time.
        this.listener = listener
    }

    /**
     * Interface to listen to value changes in the number stepper.
     */
    interface NumberStepperListener {
        /**
         * Called when the value of the stepper changes.
         *
         * @param newValue The updated value.
         */
        fun onNumberStepperValueChange(newValue: Int)
    }
}
