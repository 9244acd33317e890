/*
 * A single-method interface, so a lambda can supply the clock.
 */
package de.rendavia.mobileservice.component

import java.time.Instant

/**
 * The time the client puts into X-Eos-Date.
 */
fun interface InstantProvider {
    fun get(): Instant
}
