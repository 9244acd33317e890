package de.rendavia.mticket

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The host app's navigation drawer, shown in the ticket shop's screens.
 */
interface TickeosLibraryNavigationDrawerHandler {
    fun getActionBarDrawerToggle(activity: Activity?, drawerLayout: DrawerLayout?): ActionBarDrawerToggle
}
