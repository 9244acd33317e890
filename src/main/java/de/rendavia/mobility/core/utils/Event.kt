/*
 * Wraps a value with a handled flag, so that repeated deliveries, such as a replayed flow, act on
 * it only once. Readers check once and then call takeValue.
 */
package de.rendavia.mobility.core.utils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A value to be acted on once: [once] is true until [takeValue] has been called.
 */
class Event<out T> private constructor(
    private val value: T?,
    handled: Boolean,
) {
    constructor(value: T) : this(value, false)

    /**
     * An AtomicBoolean, so a flag set by takeValue on one thread is seen by once on another.
     */
    private val handled = AtomicBoolean(handled)

    val once: Boolean get() = !handled.get()

    /** Marks the event handled and returns its value. */
    @Suppress("UNCHECKED_CAST")
    fun takeValue(): T {
        handled.set(true)
        return value as T
    }

    companion object {
        /** An event with nothing left to handle, as the start value of an event flow. */
        fun <T> handled(): Event<T> = Event(null, true)
    }
}
