/*
 * Voucher list row view with a headline, a subtitle and two badges, where the second badge shows
 * the voucher's state. The init block inflates the layout, finds the children, then applies XML
 * attributes through the public setters, handing the badge attributes to
 * initTransitiveIconAttributesForBadges before recycling the TypedArray. Calling
 * setVoucherBadgeState records the state in a private field, then recolors, relabels or hides
 * badge2; getCurrentState returns the last recorded value.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import eos.uptrade.ui_components.utility.updateListItemBorder

import kotlin.annotation.AnnotationRetention

class EosUiListItemVoucher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val headline: TextView
    private val subtitle: TextView

    private var badge1: EosUiBadge
    private var badge2: EosUiBadge

    var headlineText: CharSequence?
        get() = headline.text
        set(value) {
            headline.text = value
        }

    var subtitleText: CharSequence?
        get() = subtitle.text
        set(value) {
            subtitle.apply {
                text = value
                // Null, empty or whitespace-only text hides the subtitle; the text is still
                // assigned.
                isVisible = value.isNullOrBlank().not()
            }
        }

    var hasBorder: Boolean = false
        set(value) {
            field = value
            updateListItemBorder(field)
        }

    /**
     * Holds the last value passed to setVoucherBadgeState, including EMPTY or any unlisted int,
     * which are stored even though they only hide badge2.
     */
    @EosUiListItemVoucherStateDef
    private var state: Int = VALID

    init {
        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)
        val theme = context.obtainStyledAttributes(attrs, R.styleable.EosUiListItemVoucher, defStyleAttr, 0)
        val v = inflate(context, R.layout.eos_ui_list_item_voucher, this)

        headline = v.findViewById(R.id.eos_ui_list_item_voucher_headline)
        subtitle = v.findViewById(R.id.eos_ui_list_item_voucher_subtitle)

        badge1 = v.findViewById(R.id.eos_ui_list_item_voucher_badge_1)
        badge2 = v.findViewById(R.id.eos_ui_list_item_voucher_badge_2)

        hasBorder = theme.getBoolean(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBorder, false)
        headlineText = theme.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherHeadline)
        subtitleText = theme.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherSubtitle)

        // Has to run before recycle below, since it reads badge text and state from the same
        // TypedArray.
        initTransitiveIconAttributesForBadges(theme)
        theme.recycle()

    }

    /**
     * Unlike the state badge, badge1 only ever has its text set; this class never changes its tint
     * or visibility.
     */
    var badgeText1: CharSequence?
        get() = badge1.text
        set(value) {
            badge1.text = value
        }
    var badgeText2: CharSequence?
        get() = badge2.text
        set(value) {
            badge2.text = value
        }

    /**
     * VALID, REDEEMED and EXPIRED show badge2 and set its tint and text. EMPTY or any other value
     * only hides badge2 and leaves its text and tint as they were.
     */
    fun setVoucherBadgeState(@EosUiListItemVoucherStateDef state: Int, stateText: CharSequence?) {
        this.state = state
        when (state) {
            VALID -> {
                // Each listed state takes its tint from a theme attribute, so the color follows
                // the current theme; for example EXPIRED (3) uses eosUiColorError.
                badge2.backgroundTintList =
                    context.getColorStateListFromAttr(R.attr.eosUiColorSuccess)
                badgeText2 = stateText
                badge2.isVisible = true
            }

            REDEEMED -> {
                badge2.backgroundTintList =
                    context.getColorStateListFromAttr(R.attr.eosUiColorTransparent)
                badgeText2 = stateText
                badge2.isVisible = true
            }

            EXPIRED -> {
                badge2.backgroundTintList =
                    context.getColorStateListFromAttr(R.attr.eosUiColorError)
                badgeText2 = stateText
                badge2.isVisible = true
            }

            else -> badge2.isVisible = false
        }
    }

    fun getCurrentState(): Int {
        return state
    }

    /**
     * Expects a TypedArray obtained for the EosUiListItemVoucher styleable and not yet recycled;
     * the state read from it goes through setVoucherBadgeState, so an XML state of 0 (EMPTY) hides
     * badge2.
     */
    fun initTransitiveIconAttributesForBadges(typedArray: TypedArray) {
        this.badgeText1 =
            typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBadgeText1)

        // A missing attribute defaults to VALID, so badge2 starts with the success tint.
        val state = typedArray.getInt(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherState, VALID)
        val stateText =
            typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBadgeText2)
        setVoucherBadgeState(state, stateText)
    }

    /**
     * BINARY retention keeps the marker in compiled classes but not at runtime; it only labels
     * ints meant to be one of the constants below and does not restrict them.
     */
    @Retention(AnnotationRetention.BINARY)
    annotation class EosUiListItemVoucherStateDef

    companion object {
        const val EMPTY = 0
        const val VALID = 1
        const val REDEEMED = 2
        const val EXPIRED = 3
    }

}
