package net.belteria.eos_common_plugin

import android.app.Activity
import android.content.Context
import androidx.drawerlayout.widget.DrawerLayout
import io.flutter.plugin.common.EventChannel
import net.belteria.eos_common_plugin.data.EosHomeItemTextData

/**
 * The entries of the host app's navigation drawer, each shown in layoutRes.
 */
open class EosSideBarAdapter(
    val context: Context,
    val activity: Activity,
    val eventSink: EventChannel.EventSink?,
    val drawerLayout: DrawerLayout?,
    val layoutRes: Int,
    val sideBarDataList: List<EosHomeItemTextData>,
    val requestCode: Int
)
