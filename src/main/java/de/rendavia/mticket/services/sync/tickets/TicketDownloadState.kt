/*
 * Models the events of a ticket download run: started, succeeded, or failed with a status code for
 * one ticket, plus one event for the end of the run.
 */
package de.rendavia.mticket.services.sync.tickets

/**
 * How the download of a ticket's template goes, and the end of a download run.
 */
sealed class TicketDownloadState {
    data class InProgress(val ticketId: String) : TicketDownloadState()

    data class Success(val ticketId: String) : TicketDownloadState()

    data class Error(val ticketId: String, val statusCode: Int) : TicketDownloadState()

    object AllFinished : TicketDownloadState()
}
