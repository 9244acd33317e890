/*
 * Ktor typed resource for the /tickets path that ticket requests are posted to.
 */
package de.rendavia.mobileservice.ticket.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/tickets")
class TicketResource
