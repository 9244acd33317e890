package de.rendavia.mobility.ticket.ui.webticket

import android.os.SystemClock
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AztecCode
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

private suspend fun FlowCollector<Resource<ByteArray>>.getSecuredEntitlementData(
    aztecCode: AztecCode.Raw
) {
    var invocationCount = 0
    val startUptime = SystemClock.uptimeMillis()
    // Runs until the collecting coroutine is cancelled; each pass emits loading, then a result.
    while (coroutineContext.isActive) {
        emit(Resource.loading())
        val resource = try {
            delay(500) // Simulate long running operation.
            Resource.success(
                data = "<secured: iteration=${invocationCount++} data=".toByteArray() +
                        aztecCode.byteArray +
                        ">".toByteArray()
            )
        } catch (cause: CancellationException) {
            // Respect structured concurrency: rethrow in order to cancel the collection from the downstream.
            throw cause
        } catch (cause: Throwable) { // Catch all, however, exclude cancellation exception.
            Resource.error(cause)
        }
        emit(resource)
        // Wait until just after the start of the next 10 second period.
        val spentTime = SystemClock.uptimeMillis() - startUptime
        val periodTime = 10_000L
        // Subtracting 1 puts an exact boundary in the earlier period: spentTime 10000 gives 0
        // periods.
        val numberOfPeriods = (spentTime - 1) / periodTime
        val nextPeriodEntryTime = periodTime * numberOfPeriods + periodTime + 1
        // E.g. spentTime 500: next entry 10001, delay 9502, so the next pass starts about 10002 ms
        // after start.
        delay(nextPeriodEntryTime - spentTime + 1)
    }
}
