/*
 * Contract tracking each ticket by id from start to finished or failed, plus one call when all
 * downloads are done.
 */
package de.rendavia.mticket

/**
 * Told how the download of purchased tickets goes.
 */
interface TickeosLibraryTicketDownloadEventListener {
    fun onAllTicketDownloadsFinished()

    fun onTicketDownloadFailed(ticketId: String, errorCode: Int)

    fun onTicketDownloadFinished(ticketId: String)

    fun onTicketDownloadStarted(ticketId: String)
}
