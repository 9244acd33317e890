/*
 * Contract for fetching tickets with the caller's AuthProvider; the result pairs the decoded
 * TicketResponseDto with the HTTP status.
 */
package de.rendavia.mobileservice.ticket

import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.ticket.dto.TicketRequestDto
import de.rendavia.mobileservice.ticket.dto.TicketResponseDto

interface TicketRequestHandler {
    suspend fun getTickets(dto: TicketRequestDto, authProvider: AuthProvider): MobileServiceResponse.ResponseResult<TicketResponseDto>
}
