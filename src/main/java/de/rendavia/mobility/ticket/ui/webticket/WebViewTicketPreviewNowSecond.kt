/*
 * Supplies the current Instant on every call, read fresh from the system clock.
 */
package de.rendavia.mobility.ticket.ui.webticket

import java.time.Instant

private val WebViewTicketPreviewNowSecond = { Instant.now() }
