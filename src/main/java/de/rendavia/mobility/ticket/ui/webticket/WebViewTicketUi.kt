package de.rendavia.mobility.ticket.ui.webticket

import androidx.compose.runtime.Stable
import de.rendavia.mobility.ticket.api.ImageData
import de.rendavia.mobility.ticket.api.TopBar
import de.rendavia.mobility.ticket.ui.header.HeaderVariant

/**
 * A web ticket ready to draw: its header, and its HTML pages with the entitlement code filled in.
 */
@Stable
internal data class WebViewTicketUi(
    val topBar: TopBar?,
    val header: HeaderVariant,
    val headerAsOverlay: Boolean,
    val backgroundImage: ImageData?,
    val pageContent: List<String>,
    val needsJavaScript: Boolean,
) : DisplayTicketUi
