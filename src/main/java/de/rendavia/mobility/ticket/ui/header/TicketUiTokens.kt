/*
 * Gathers the icons the ticket headers share; the close icon is the filled Material close glyph.
 */
package de.rendavia.mobility.ticket.ui.header

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

object TicketUiTokens {
    object TicketIcons {
        val CloseBoldIcon: ImageVector get() = Icons.Filled.Close
    }
}
