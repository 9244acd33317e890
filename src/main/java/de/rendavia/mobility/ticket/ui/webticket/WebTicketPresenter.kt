/*
 * Builds the displayed form of a web ticket as a flow. One inner flow steps the state through
 * future, valid and invalid by waiting on the clock. Another turns the secured barcode data into a
 * PNG data URL. combine rebuilds the UI whenever either flow emits, and every page has the code
 * placeholder replaced by the current URL.
 */
package de.rendavia.mobility.ticket.ui.webticket

import android.graphics.Bitmap
import android.util.Base64
import de.rendavia.mobility.core.utils.mapDistinctValuesLatest
import de.rendavia.mobility.ticket.api.BarcodeConfiguration
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.WebViewTicket
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator
import de.rendavia.mobility.ticket.ui.header.HeaderVariant
import de.rendavia.networktime.TimeProvider
import de.rendavia.networktime.waitUntil
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Turns a web ticket into its UI: the header with the label, the validity (in the display zone)
 * and the state by the clock; the pages with the secured entitlement code drawn in.
 */
internal class WebTicketPresenter @Inject constructor(
    private val timeProvider: TimeProvider,
    private val displayTimeZone: ZoneId,
    private val getSecuredTicketUseCase: GetSecuredTicketUseCase,
    private val codeBitmapGenerator: EntitlementCodeBitmapGenerator,
) {
    /**
     * Short day.month.year pattern, with the hour in 24-hour form without padding and the minutes
     * padded.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy H:mm", Locale.GERMAN)

    /**
     * combine emits nothing until both flows have produced a value, so the first UI appears only
     * after the code flow's first value.
     */
    fun ticketFlow(ticket: WebViewTicket): Flow<WebViewTicketUi> =
        combine(ticketStateFlow(ticket), entitlementCodeFlow(ticket)) { state, entitlementCode ->
            WebViewTicketUi(
                topBar = ticket.topBar,
                header = header(ticket, state),
                headerAsOverlay = ticket.headerAsOverlay,
                backgroundImage = ticket.backgroundImage,
                pageContent = ticket.pageContent.map {
                    // Every occurrence in every page is replaced; while there is no code, the
                    // placeholder becomes an empty string.
                    it.replace(WebViewTicket.ENTITLEMENT_CODE_PLACEHOLDER, entitlementCode)
                },
                needsJavaScript = ticket.needsJavaScript,
            )
        }

    private fun ticketStateFlow(ticket: WebViewTicket): Flow<TicketState> = flow {
        val start = ticket.validityStart
        val end = ticket.validityEnd
        // A ticket that has not started yet reports FUTURE and suspends until its start, then
        // falls through to the end checks.
        if (start != null && timeProvider.instant < start) {
            emit(TicketState.FUTURE)
            timeProvider.waitUntil(start)
        }
        // Without an end, the ticket stays valid and the flow completes; combine keeps using that
        // last state.
        if (end == null) {
            emit(TicketState.VALID)
            return@flow
        }
        // If the end has already passed, VALID is skipped and INVALID follows straight after any
        // FUTURE.
        if (timeProvider.instant < end) {
            emit(TicketState.VALID)
            timeProvider.waitUntil(end)
        }
        emit(TicketState.INVALID)
    }

    private fun header(ticket: WebViewTicket, state: TicketState): HeaderVariant {
        // Missing bounds are dropped, so a ticket with only an end gets a one-date subtitle and
        // one with neither gets the single-line header.
        val validity = listOfNotNull(ticket.validityStart, ticket.validityEnd)
        return if (validity.isEmpty()) {
            HeaderVariant.One(title = ticket.label, state = state)
        } else {
            HeaderVariant.Two(
                title = ticket.label,
                subtitle = validity.joinToString(" – ") { it.format() },
                state = state,
            )
        }
    }

    private fun Instant.format(): String = atZone(displayTimeZone).format(dateFormatter)

    /** The entitlement code as a PNG data URL, "" while there is none. */
    private fun entitlementCodeFlow(ticket: WebViewTicket): Flow<String> {
        // Any other barcode configuration yields a single empty code, so combine still receives a
        // value.
        val barcode = ticket.barcodeConfiguration as? BarcodeConfiguration.Dynamic ?: return flowOf("")
        // Data is compared by content with contentEquals rather than by array identity. Null data
        // gives a null value, which the final map turns into "".
        return getSecuredTicketUseCase
            .getSecuredEntitlementData(
                securityProviderKey = barcode.ticketSecurityProviderKey,
                rawAztecCode = barcode.aztecCode,
            )
            .mapDistinctValuesLatest(
                areEquals = { data, otherData -> data.contentEquals(otherData) },
                keepLatestValue = true,
                transform = { data -> data?.let { codeBitmapGenerator.generateBitmap(it).toPngDataUrl() } },
            )
            .map { it.value ?: "" }
    }

    private fun Bitmap.toPngDataUrl(): String {
        // compress requires a quality argument, but PNG is lossless and ignores it.
        val png = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the data URL.
        return "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
    }
}
