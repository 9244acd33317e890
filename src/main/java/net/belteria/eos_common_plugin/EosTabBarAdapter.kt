package net.belteria.eos_common_plugin

import android.app.Activity
import io.flutter.plugin.common.EventChannel
import net.belteria.eos_common_plugin.data.EosTabbarData

/**
 * The host app's tab bar; a tapped entry goes to the Dart side and closes the screen opened with
 * requestFinishActivityCode.
 */
open class EosTabBarAdapter(
    val eosTabbar: EosTabbarData,
    val activity: Activity,
    val events: EventChannel.EventSink?,
    val requestFinishActivityCode: Int
)
