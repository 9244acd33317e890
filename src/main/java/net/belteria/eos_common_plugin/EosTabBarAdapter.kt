/*
 * Builds a new row of tappable text views each time it is asked. Each tap reports the entry's text
 * and finishes the screen opened with the given code.
 */
package net.belteria.eos_common_plugin

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.flutter.plugin.common.EventChannel
import net.belteria.eos_common_plugin.data.EosTabbarData

/**
 * The host app's tab bar; a tapped entry sends its text to the Dart side and closes the screen
 * that activity opened with requestFinishActivityCode.
 */
open class EosTabBarAdapter(
    val eosTabbar: EosTabbarData,
    val activity: Activity,
    val events: EventChannel.EventSink?,
    val requestFinishActivityCode: Int
) {
    /** One tab per entry, side by side, or null when there are no entries. */
    open fun getTabBarView(context: Context): View? {
        // A null list counts as no entries.
        val entries = eosTabbar.entries.orEmpty()
        if (entries.isEmpty()) return null
        // LinearLayout is horizontal by default, so the tabs sit side by side.
        return LinearLayout(context).apply {
            for (entry in entries) {
                addView(TextView(context).apply {
                    text = entry.text
                    gravity = Gravity.CENTER
                    setPadding(16, 32, 16, 32)
                    setOnClickListener {
                        events?.success(entry.text)
                        activity.finishActivity(requestFinishActivityCode)
                    }
                }, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
    }
}
