/*
 * Calls the supplier on every read, so a supplier that moves forward lets tickers and waits
 * advance.
 */
package de.rendavia.networktime

import java.time.Instant

/**
 * A [TimeProvider] whose time comes from the given supplier instead of the network, for previews
 * and tests.
 */
class FakeTimeProvider(
    private val referenceTimeSupplier: () -> Instant,
) : TimeProvider {
    override fun getInstant(): Instant = referenceTimeSupplier()
}
