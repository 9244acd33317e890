/*
 * Product list row view that inflates a layout with a headline, a subtitle and three badges, then
 * fills them from XML attributes in the init block. Each public text and icon property reads and
 * writes straight through to the matching child view, so the row keeps no copies of its own; only
 * hasBorder holds a value. XML attributes are applied through the same setters used at runtime, so
 * code and layout give the same result. Enabling or disabling the row is pushed down to all three
 * badges.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import eos.uptrade.ui_components.utility.updateListItemBorder

class EosUiListItemProduct @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val headline: TextView
    private val subtitle: TextView

    /**
     * The three badges are found once in init and never replaced; the badgeTextN and badgeIconN
     * properties forward to them.
     */
    private var badge1: EosUiBadge
    private var badge2: EosUiBadge
    private var badge3: EosUiBadge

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
                // Hides the subtitle for null, empty or whitespace-only text such as "  ", while
                // still storing the text; any non-blank value shows it again.
                isVisible = value.isNullOrBlank().not()
            }
        }


    var hasBorder: Boolean = false
        set(value) {
            field = value
            // The stored value is passed to the shared updateListItemBorder helper on every
            // assignment, including the false read from XML in init.
            updateListItemBorder(field)
        }

    init {
        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)
        val theme = context.obtainStyledAttributes(attrs, R.styleable.EosUiListItemProduct, defStyleAttr, 0)
        // Inflating into this view must come before the findViewById calls below, which look up
        // children of the inflated layout.
        val v = inflate(context, R.layout.eos_ui_list_item_product, this)

        headline = v.findViewById(R.id.eos_ui_list_item_product_headline)
        subtitle = v.findViewById(R.id.eos_ui_list_item_product_subtitle)

        badge1 = v.findViewById(R.id.eos_ui_list_item_product_badge_1)
        badge2 = v.findViewById(R.id.eos_ui_list_item_product_badge_2)
        badge3 = v.findViewById(R.id.eos_ui_list_item_product_badge_3)

        hasBorder = theme.getBoolean(R.styleable.EosUiListItemProduct_eosUiListItemProductBorder, false)

        headlineText = theme.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductHeadline)
        subtitleText = theme.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductSubtitle)

        badgeText1 = theme.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText1)
        badgeText2 = theme.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText2)
        badgeText3 = theme.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText3)

        // When an icon attribute is absent, getResourceId falls back to eos_ui_ic_money, so every
        // badge starts with that icon unless the layout names another.
        setBadgeIcon1(
            theme.getResourceId(
                R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon1,
                R.drawable.eos_ui_ic_money
            )
        )

        setBadgeIcon2(
            theme.getResourceId(
                R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon2,
                R.drawable.eos_ui_ic_money
            )
        )

        setBadgeIcon3(
            theme.getResourceId(
                R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon3,
                R.drawable.eos_ui_ic_money
            )
        )

        // Recycled only after the last attribute read, because the TypedArray must not be used
        // afterwards.
        theme.recycle()
    }

    var badgeText1: CharSequence?
        get() = badge1.badgeText
        set(value) {
            badge1.badgeText = value
        }
    var badgeText2: CharSequence?
        get() = badge2.badgeText
        set(value) {
            badge2.badgeText = value
        }
    var badgeText3: CharSequence?
        get() = badge3.badgeText
        set(value) {
            badge3.badgeText = value
        }
    var badgeIcon1: Drawable?
        get() = badge1.iconDrawable
        set(value) {
            badge1.iconDrawable = value
        }
    var badgeIcon2: Drawable?
        get() = badge2.iconDrawable
        set(value) {
            badge2.iconDrawable = value
        }
    var badgeIcon3: Drawable?
        get() = badge3.iconDrawable
        set(value) {
            badge3.iconDrawable = value
        }

    fun setBadgeIcon1(@DrawableRes drawableRes: Int) {
        badgeIcon1 = ContextCompat.getDrawable(context, drawableRes)
    }

    fun setBadgeIcon2(@DrawableRes drawableRes: Int) {
        badgeIcon2 = ContextCompat.getDrawable(context, drawableRes)
    }

    fun setBadgeIcon3(@DrawableRes drawableRes: Int) {
        badgeIcon3 = ContextCompat.getDrawable(context, drawableRes)
    }

    override fun setEnabled(enabled: Boolean) {
        // View.setEnabled does not reach child views, so each badge is updated by hand to match
        // the row.
        super.setEnabled(enabled)
        badge1.isEnabled = enabled
        badge2.isEnabled = enabled
        badge3.isEnabled = enabled
    }

}
