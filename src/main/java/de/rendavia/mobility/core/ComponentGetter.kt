/*
 * Holds the components that other code registers, keyed by class, and returns them to the screens
 * that ask. getComponentGetter always returns this same registry, whatever the context. A
 * component must be registered before getComponent is called for its class, or the call throws.
 */
package de.rendavia.mobility.core

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands out the Dagger component a screen of this module injects itself from.
 */
interface ComponentGetter {
    fun <T> getComponent(context: Context, componentClass: Class<T>): T
}

/**
 * The components handed in by the code that owns them: the ticket-shop library registers its
 * TicketRenderingComponent here before it starts a ticket screen.
 */
object ComponentRegistry : ComponentGetter {
    /**
     * A concurrent map, so registration and lookup may run on different threads.
     */
    private val components = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(componentClass: Class<T>, component: T) {
        // Registering the same class again replaces the earlier component.
        components[componentClass] = component
    }

    /**
     * The context is unused. Lookup is by exact class, so a component registered under a subclass
     * does not match a request for its superclass.
     */
    override fun <T> getComponent(context: Context, componentClass: Class<T>): T =
        componentClass.cast(
            components[componentClass]
                ?: throw IllegalStateException("No ${componentClass.name} registered in ComponentRegistry"),
        )
}

/**
 * The getter for the screens started in [context]'s application.
 */
@Suppress("UNUSED_PARAMETER")
fun getComponentGetter(context: Context): ComponentGetter = ComponentRegistry
