package de.rendavia.mticket.internal

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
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
        // WorkManager runs the sync workers; this app starts it here rather than through the
        // manifest's startup provider. Background work calls init again, so once is enough.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        }
        MainComponentLocator.getMainComponent(context).session
            .setOnSessionChangedListener(TickeosLibrary.loginEvents)
    }
}
