/*
 * Holds one immutable snapshot of what a native ticket screen draws, as one case of
 * DisplayTicketUi. The entitlement code bitmap is wrapped in Resource and may itself be null, and
 * the security image is optional.
 */
package de.rendavia.mobility.ticket.ui.webticket

import android.graphics.Bitmap
import androidx.compose.runtime.Stable
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.ui.header.HeaderVariant

@Stable
internal data class NativeTicketUi(
    val ticket: Ticket,
    val ticketState: TicketState,
    val nativeHeaderState: HeaderVariant.Native,
    val entitlementCodeBitmap: Resource<Bitmap?>,
    val animatedLogo: AnimatedLogoState,
    val securityImage: Bitmap?,
) : DisplayTicketUi
