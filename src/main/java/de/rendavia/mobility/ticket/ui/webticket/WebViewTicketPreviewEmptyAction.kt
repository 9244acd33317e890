/*
 * Holds a lambda that takes nothing, does nothing and returns Unit.
 */
package de.rendavia.mobility.ticket.ui.webticket

private val WebViewTicketPreviewEmptyAction = {}
