/*
 * Startup hook. It initialises the backends first, then attaches TickeosLibrary.loginEvents as the
 * session-change listener of the main component's session.
 */
package de.rendavia.mticket.internal

import android.content.Context
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.di.product.MainComponentLocator

/**
 * What the ticket shop needs before any of it runs, in the app and in its background work.
 */
object TickeosLibraryInternal {
    @JvmStatic
    fun init(context: Context) {
        BackendManager.initBackends(context)
        MainComponentLocator.getMainComponent(context).session
            .setOnSessionChangedListener(TickeosLibrary.loginEvents)
    }
}
