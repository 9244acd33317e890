/*
 * Produces the flow body that shows a ticket's time-sliced security images. It sorts them by start
 * time, picks the one in force now, and then waits on the provided clock for each later start
 * before emitting that image.
 */
package de.rendavia.mobility.ticket.ui.nativeticket

import android.graphics.Bitmap
import de.rendavia.mobility.core.ui.BitmapHelper
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.networktime.TimeProvider
import de.rendavia.networktime.waitUntil
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the ticket's current security image (the last one begun by now, else the first), then
 * each later one when it begins.
 */
internal fun securityBitmapBlock(
    ticket: Ticket,
    bitmapHelper: BitmapHelper,
    timeProvider: TimeProvider,
): suspend FlowCollector<Bitmap>.() -> Unit = {
    val images = ticket.securityImages.sortedBy { it.from }
    require(images.isNotEmpty()) { "The ticket has no security image" }
    val now = timeProvider.instant
    val current = images.lastOrNull { !it.from.isAfter(now) } ?: images.first()
    emit(bitmapHelper.createBitmap(current.image))
    for (next in images.filter { it.from.isAfter(current.from) }) {
        // Only images starting strictly after the current one are kept here, so other images
        // sharing its start time are never emitted.
        timeProvider.waitUntil(next.from)
        emit(bitmapHelper.createBitmap(next.image))
    }
}
