/*
 * Holds a lambda that returns the current Instant each time it is invoked.
 */
package de.rendavia.mobility.ticket.ui.webticket

import java.time.Instant

private val WebViewTicketPreviewNowFirst = { Instant.now() }
