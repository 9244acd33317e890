/*
 * Both helpers poll the provider's own clock and sleep with coroutine delays, so they follow
 * whatever time it reports. ticker emits a count, then waits with waitUntil until the next
 * boundary. It repeats this until its collector cancels.
 */
package de.rendavia.networktime

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits the number of whole [period]s passed since [start] by this provider's clock (negative
 * before [start]): at once, then at each next period boundary.
 */
fun TimeProvider.ticker(start: Instant, period: Duration): Flow<Long> = flow {
    val periodMs = period.toMillis()
    while (true) {
        // floorDiv rounds down: with start 10:00, a 60 s period and now 10:02:30 it gives 2. With
        // now 09:59:30 it gives -1, where plain division would give 0. A zero period throws.
        val count = Math.floorDiv(Duration.between(start, instant).toMillis(), periodMs)
        emit(count)
        waitUntil(start.plusMillis((count + 1) * periodMs))
    }
}

/**
 * Suspends until this provider's clock has reached [time]; returns at once if it has already.
 */
suspend fun TimeProvider.waitUntil(time: Instant) {
    while (true) {
        val remainingMs = Duration.between(instant, time).toMillis()
        if (remainingMs <= 0) return
        // The loop rechecks after the delay because the provider's clock, not the delay, decides
        // when the time is reached.
        delay(remainingMs)
    }
}
