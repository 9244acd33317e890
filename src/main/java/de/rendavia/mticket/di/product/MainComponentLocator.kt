/*
 * Keeps one MainComponent for the application and hands it to every screen.
 */
package de.rendavia.mticket.di.product

import android.content.Context

object MainComponentLocator {
    private var component: MainComponent? = null

    /**
     * The component of the application the context belongs to, made on first use.
     */
    @JvmStatic
    @Synchronized
    fun getMainComponent(context: Context): MainComponent {
        val app = context.applicationContext
        // A cached component built for a different application context is replaced, so only the
        // newest application context's component is kept.
        return component?.takeIf { it.context === app } ?: MainComponent(app).also { component = it }
    }
}
