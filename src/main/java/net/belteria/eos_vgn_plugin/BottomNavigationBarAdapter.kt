/*
 * Adapts the shared tab bar adapter to the ticketing library's tab bar handler interface, passing
 * all four constructor values unchanged to the superclass without adding behaviour.
 */
package net.belteria.eos_vgn_plugin

import android.app.Activity
import de.rendavia.mticket.TickeosLibraryTabBarHandler
import io.flutter.plugin.common.EventChannel
import net.belteria.eos_common_plugin.EosTabBarAdapter
import net.belteria.eos_common_plugin.data.EosTabbarData

class BottomNavigationBarAdapter(
    eosTabbar: EosTabbarData,
    activity: Activity,
    events: EventChannel.EventSink?,
    requestFinishActivityCode: Int
) : EosTabBarAdapter(eosTabbar, activity, events, requestFinishActivityCode),
    TickeosLibraryTabBarHandler
