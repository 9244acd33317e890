/*
 * A list adapter whose rows show each entry's text. Binding a row also sets its click handler. A
 * tap reports the text over the event channel, closes the drawer and finishes the screen by
 * request code.
 */
package net.belteria.eos_common_plugin

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import io.flutter.plugin.common.EventChannel
import net.belteria.eos_common_plugin.data.EosHomeItemTextData

/**
 * The entries of the host app's navigation drawer, each shown in layoutRes. A tapped entry sends
 * its text to the Dart side, closes the drawer and the screen that activity opened with
 * requestCode.
 */
open class EosSideBarAdapter(
    val context: Context,
    val activity: Activity,
    val eventSink: EventChannel.EventSink?,
    val drawerLayout: DrawerLayout?,
    val layoutRes: Int,
    val sideBarDataList: List<EosHomeItemTextData>,
    val requestCode: Int
) : BaseAdapter() {

    override fun getCount(): Int = sideBarDataList.size

    override fun getItem(position: Int): EosHomeItemTextData = sideBarDataList[position]

    /**
     * Positions serve as ids, so ids do not stay stable when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given. layoutRes must contain menu_list_item_text, or
        // requireViewById throws.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val item = getItem(position)
        view.requireViewById<TextView>(R.id.menu_list_item_text).text = item.text
        // Set again on each bind, so a recycled row reports its current entry.
        view.setOnClickListener {
            eventSink?.success(item.text)
            drawerLayout?.closeDrawers()
            // Runs even when there is no sink or drawer, and does nothing if no screen with that
            // code is open.
            activity.finishActivity(requestCode)
        }
        return view
    }
}
