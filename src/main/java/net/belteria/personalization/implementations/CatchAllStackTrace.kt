/*
 * Wraps a throwable and produces its full stack trace text each time it is invoked.
 */
package net.belteria.personalization.implementations

internal class CatchAllStackTrace(private val e: Throwable) : () -> String by {
    e.stackTraceToString()
}
