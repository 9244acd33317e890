/*
 * Data classes, so two bars with the same title and the same actions in the same order are equal.
 */
package de.rendavia.mobility.ticket.api

/**
 * A bar above the ticket with the actions its source offers; a tap sends the action's [Action.id]
 * to the TicketActionUseCase.
 */
data class TopBar(val title: String, val actions: List<Action>) {
    data class Action(val id: String, val label: String)
}
