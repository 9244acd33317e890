/*
 * Gives the ticketing library's navigation drawer the shared side bar handling. The adapter
 * factory, background colour, title and footer icon go unchanged to the superclass. The only added
 * behaviour is the drawer toggle the library asks for.
 */
package net.belteria.eos_vgn_plugin

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import de.rendavia.mticket.TickeosLibraryNavigationDrawerHandler
import net.belteria.eos_common_plugin.EosSideBarAdapter
import net.belteria.eos_common_plugin.EosSideBarHandler
import net.belteria.eos_common_plugin.data.EosHomeItemTextData

class EOSTickeosNavigationDrawerHandler(
    adapter: (Context, DrawerLayout) -> EosSideBarAdapter,
    backgroundColor: Int?,
    title: EosHomeItemTextData?,
    footerIconName: String?
) : EosSideBarHandler(adapter, backgroundColor, title, footerIconName),
    TickeosLibraryNavigationDrawerHandler {

    override fun getActionBarDrawerToggle(activity: Activity?, drawerLayout: DrawerLayout?): ActionBarDrawerToggle {
        // The same app name string serves as both the open and the close description of the
        // toggle.
        return ActionBarDrawerToggle(
            activity, drawerLayout,
            R.string.eos_ms_tickeos_app_name,
            R.string.eos_ms_tickeos_app_name
        ).apply {
            // The app icon is set as the toggle's home-as-up indicator in place of its default
            // icon.
            this.setHomeAsUpIndicator(R.drawable.app_icon)
        }
    }
}
