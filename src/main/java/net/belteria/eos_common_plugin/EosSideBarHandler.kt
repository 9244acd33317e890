/*
 * Assembles a vertical panel from the adapter factory, the optional colour and title, and an icon
 * looked up by name when the view is built.
 */
package net.belteria.eos_common_plugin

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import net.belteria.eos_common_plugin.data.EosHomeItemTextData

/**
 * The host app's navigation drawer: its entries (made for a screen's drawer), background colour,
 * title and footer icon (a drawable of the app, by name).
 */
open class EosSideBarHandler(
    val adapter: (Context, DrawerLayout) -> EosSideBarAdapter,
    val backgroundColor: Int?,
    val title: EosHomeItemTextData?,
    val footerIconName: String?
) {
    /** The title, the entries and the footer icon, or null when there are no entries. */
    open fun getDrawerView(context: Context, drawerLayout: DrawerLayout): View? {
        // The factory runs on every call, so each drawer view gets its own adapter.
        val entries = adapter(context, drawerLayout)
        if (entries.isEmpty) return null
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            backgroundColor?.let { setBackgroundColor(it) }
            // The padding is in pixels, not density units.
            title?.text?.let { addView(TextView(context).apply { text = it; setPadding(48, 48, 48, 48) }) }
            // -1 is MATCH_PARENT; a height of 0 with weight 1 lets the list fill whatever the
            // title and icon leave.
            addView(ListView(context).apply { adapter = entries }, LinearLayout.LayoutParams(-1, 0, 1f))
            // getIdentifier gives 0 when no drawable has that name, and then no icon is added.
            val icon = footerIconName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
            if (icon != 0) addView(ImageView(context).apply { setImageResource(icon) })
        }
    }
}
