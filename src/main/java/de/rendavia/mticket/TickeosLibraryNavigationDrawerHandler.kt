/*
 * Contract the host app implements to supply the drawer; TickeosActivity asks for the view first,
 * asks for the toggle only when a view came back, then wires the toggle to the drawer layout.
 */
package de.rendavia.mticket

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The host app's navigation drawer, shown in the ticket shop's screens.
 */
interface TickeosLibraryNavigationDrawerHandler {
    fun getActionBarDrawerToggle(activity: Activity?, drawerLayout: DrawerLayout?): ActionBarDrawerToggle

    /** The drawer's content for a screen's drawerLayout, or null when it has no entries. */
    fun getDrawerView(context: Context, drawerLayout: DrawerLayout): View?
}
