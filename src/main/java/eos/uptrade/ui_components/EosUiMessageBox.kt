package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.google.android.material.color.MaterialColors
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import eos.uptrade.ui_components.utility.dp

/**
 * A customizable message box view that displays text with an icon, using various states such as success, warning, error, or info.
 *
 * This view allows setting text and icon changes based on the current state, as well as handling button clicks.
 *
 * @constructor Creates an EosUiMessageBox instance.
 * @param context The context in which the view is created.
 * @param attrs Optional attributes set in XML.
 * @param defStyleAttr Default style attribute.
 */
class EosUiMessageBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiMessageBoxStyle
) : ConstraintLayout(
    MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr
) {

    /**
     * The states the message box can be in, which affects the color and icon displayed.
     */
    enum class State {
        SUCCESS,
        WARNING,
        ERROR,
        INFO
    }

    /**
     * State of the message box. Changing this updates the color and icon dynamically.
     */
    var messageBoxState: State = State.SUCCESS
        set(value) {
            field = value
            // There is no equality check, so assigning the current state reapplies colours and
            // icon.
            updateState(value)
        }

    /** Text for the left button. Updates visibility accordingly. */
    var buttonLeftText: CharSequence? = ""
        set(value) {
            field = value
            updateButtons()
        }

    /** Text for the right button. Updates visibility accordingly. */
    var buttonRightText: CharSequence? = ""
        set(value) {
            field = value
            updateButtons()
        }

    /** Main message text. Setting this updates the displayed text. */
    var text: CharSequence?
        get() = message.text
        set(value) {
            // Not stored in a field; the TextView holds the text.
            message.text = value
        }

    /** Icon displayed on success state */
    var iconSuccess: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }
        
    /** Icon displayed on warning state */
    var iconWarning: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }
        
    /** Icon displayed on error state */
    var iconError: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }
        
    /** Icon displayed on info state */
    var iconInfo: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }

    // Private UI components of the message box
    private val icon: ImageView
    private val message: TextView
    private val buttonLeft: TextView
    private val buttonRight: TextView

    // Whether the icon uses a default tint based on the state
    var useDefaultTint = false
        private set

    init {
        // Use the theme-wrapped context of the view
        inflate(this.context, R.layout.eos_ui_messagebox, this)

        // Set default background shape
        setBackgroundResource(R.drawable.eos_ui_background_shape_rect_default)

        // Find UI elements
        icon = findViewById(R.id.eos_ui_messagebox_simple_icon)
        message = findViewById(R.id.eos_ui_messagebox_text)
        buttonLeft = findViewById(R.id.eos_ui_messagebox_button_left)
        buttonRight = findViewById(R.id.eos_ui_messagebox_button_right)

        // Apply attributes from XML
        val styleable = R.styleable.EosUiMessageBox
        // Reads through this.context, the overlay-wrapped context, so values from DEF_STYLE_RES
        // and the theme overlay resolve. Every view above must already be found, because the
        // setters below touch them.
        this.context.obtainStyledAttributes(attrs, styleable, defStyleAttr, DEF_STYLE_RES).apply {
            text = getString(R.styleable.EosUiMessageBox_android_text) ?: ""
            buttonLeftText = getString(R.styleable.EosUiMessageBox_eosUiButtonLeftText) ?: ""
            buttonRightText = getString(R.styleable.EosUiMessageBox_eosUiButtonRightText) ?: ""
            // Read before the state is assigned, since updateState checks it when choosing the
            // icon tint. The setter is private, so only XML sets it.
            useDefaultTint = getBoolean(R.styleable.EosUiMessageBox_eosUiMessageBoxHasIconsDefaultTint, false)

            // Get icons from attributes
            iconSuccess = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconSuccess)
            iconWarning = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconWarning)
            iconError = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconError)
            iconInfo = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconInfo)

            // 0 to 3 follow the State order, and any other number falls back to SUCCESS. This
            // local shadows the property, hence the qualified assignment below.
            val messageBoxState = getInteger(R.styleable.EosUiMessageBox_eosUiMessageBoxState, 0)

            // The setter runs even for SUCCESS, so colours and tint are always applied once at
            // inflation.
            this@EosUiMessageBox.messageBoxState = when(messageBoxState) {
                0 -> State.SUCCESS
                1 -> State.WARNING
                2 -> State.ERROR
                3 -> State.INFO
                else -> State.SUCCESS
            }

            recycle()
        }
    }

    /**
     * Updates icon, text colors, and background based on the current [State].
     */
    private fun updateState(state: State) {
        // Tints the background shape set in init.
        backgroundTintList = getMessageBoxColor(state)
        updateIcon()

        val iconAndTextColor = getIconAndTextColor(state)
        // A null tint leaves the drawable with its own colours.
        icon.imageTintList = if (useDefaultTint) ColorStateList.valueOf(iconAndTextColor) else null
        message.setTextColor(iconAndTextColor)
        buttonLeft.setTextColor(iconAndTextColor)
        buttonRight.setTextColor(iconAndTextColor)
    }

    /** Refreshes the icon drawable based on the current messageBoxState. */
    private fun updateIcon() {
        icon.setImageDrawable(getIcon(messageBoxState))
    }

    /**
     * Shows/hides buttons based on whether text is provided, and adjusts message margins.
     */
    private fun updateButtons() {
        // Whitespace-only text counts as empty and hides the button, though the text is still set
        // on it.
        val hasButtonLeftText = !buttonLeftText.isNullOrBlank()
        val hasButtonRightText = !buttonRightText.isNullOrBlank()
        buttonLeft.isVisible = hasButtonLeftText
        buttonRight.isVisible = hasButtonRightText
        buttonLeft.text = buttonLeftText
        buttonRight.text = buttonRightText

        message.updateLayoutParams<LayoutParams> {
            // With no visible button the message gets a bottom margin of dp(12, context). With
            // either button shown it is 0.
            bottomMargin = if (!hasButtonLeftText && !hasButtonRightText) dp(12, context) else 0
        }
    }

    /**
     * Returns the appropriate drawable for the given [State].
     */
    private fun getIcon(state: State) = when (state) {
        State.SUCCESS -> iconSuccess
        State.WARNING -> iconWarning
        State.ERROR -> iconError
        State.INFO -> iconInfo
    }

    /**
     * Returns the themed icon and text color based on the current [State].
     */
    private fun getIconAndTextColor(state: State) = MaterialColors.getColor(
        this, when (state) {
            State.SUCCESS -> R.attr.eosUiColorOnSuccessContainer
            State.WARNING -> R.attr.eosUiColorOnWarningContainer
            State.ERROR -> R.attr.eosUiColorOnErrorContainer
            // INFO uses a grey attribute instead of an on-container pair.
            State.INFO -> R.attr.eosUiColorGrey100
        }
    )

    /**
     * Returns the themed background color based on the current [State].
     */
    private fun getMessageBoxColor(state: State): ColorStateList {
        // MaterialColors.getColor throws if the theme does not define the attribute, so every
        // state's attribute must resolve in the wrapped theme.
        val color = MaterialColors.getColor(this, when (state) {
                State.SUCCESS -> R.attr.eosUiColorSuccessContainer
                State.WARNING -> R.attr.eosUiColorWarningContainer
                State.ERROR -> R.attr.eosUiColorErrorContainer
                State.INFO -> R.attr.eosUiColorGrey600
            }
        )
        
        return ColorStateList.valueOf(color)
    }

    /**
     * Sets a click listener for the left button.
     */
    fun setOnClickListenerButtonLeft(l: OnClickListener?) {
        buttonLeft.setOnClickListener(l)
    }

    /**
     * Sets a click listener for the right button.
     */
    fun setOnClickListenerButtonRight(l: OnClickListener?) {
        buttonRight.setOnClickListener(l)
    }

    /**
     * Enables or disables the message box and its buttons.
     */
    override fun setEnabled(enabled: Boolean) {
        // Only the buttons follow; the message and icon keep their look. Disabled buttons do not
        // deliver clicks.
        super.setEnabled(enabled)
        buttonLeft.isEnabled = enabled
        buttonRight.isEnabled = enabled
    }
}
