/*
 * Derives every form of the time from System.currentTimeMillis. It also serves as a TimeProvider
 * whose getInstant returns that same instant, so both interfaces read one clock.
 */
package de.rendavia.mticket.common

import de.rendavia.networktime.TimeProvider
import java.time.Instant
import java.util.Date

/**
 * The ticket shop's clock. No network time source is set up, so it reads the device clock.
 */
class NetworkTimeUtilsImpl : NetworkTimeUtils, TimeProvider {

    override fun getNetworkTime(): Long = System.currentTimeMillis()

    override fun getNetworkTimeInstant(): Instant = Instant.ofEpochMilli(getNetworkTime())

    override fun getCurrentDate(): Date = Date(getNetworkTime())

    override fun getInstant(): Instant = getNetworkTimeInstant()
}
