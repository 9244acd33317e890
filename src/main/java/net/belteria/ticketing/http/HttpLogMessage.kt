/*
 * Wraps a fixed log message string as a lazily invoked supplier.
 */
package net.belteria.ticketing.http

private class HttpLogMessage(private val message: String) : () -> Any? {
    override fun invoke(): Any = message
}
