package de.rendavia.mobility.ticket.ui.webticket

import androidx.compose.runtime.Stable

/**
 * Display data may have different types based on what needs to be shown
 */
@Stable
internal sealed interface DisplayTicketUi
