package de.rendavia.mticket

import android.content.Context
import android.view.View

/**
 * The host app's tab bar, shown in the ticket shop's screens.
 */
interface TickeosLibraryTabBarHandler {
    /** The tab bar for a screen, or null when it has no entries. */
    fun getTabBarView(context: Context): View?
}
