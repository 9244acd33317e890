/*
 * Wraps a fixed URL string as a supplier returning it unchanged.
 */
package net.belteria.ticketing.http

private class FullUrlProvider(private val fullUrl: String) : () -> Any? {
    override fun invoke(): Any = fullUrl
}
