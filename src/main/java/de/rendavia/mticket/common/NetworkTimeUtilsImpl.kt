package de.rendavia.mticket.common

import de.rendavia.networktime.TimeProvider
import java.time.Clock
import java.time.Instant
import java.util.Date

/**
 * The ticket shop's clock. No network time source is set up, so it reads the device clock.
 */
class NetworkTimeUtilsImpl(private val clock: Clock = Clock.systemUTC()) : NetworkTimeUtils, TimeProvider {

    override fun getNetworkTime(): Long = clock.millis()

    override fun getNetworkTimeInstant(): Instant = clock.instant()

    override fun getCurrentDate(): Date = Date(getNetworkTime())

    override fun getInstant(): Instant = getNetworkTimeInstant()
}
