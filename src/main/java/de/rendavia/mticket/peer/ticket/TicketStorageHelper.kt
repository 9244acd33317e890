/*
 * Stores downloaded tickets and their meta records in the local repositories, tags each with the
 * active backend key, and writes log messages for confirmed downloads and storage failures. The
 * callback-style entry points run the suspend work on the injected scope's IO dispatcher, then
 * call the completion on the main dispatcher. Deleting tickets removes meta rows before ticket
 * rows and then recalculates personal top sellers. Activating a return trip computes a validity
 * window, caps it at a maximum end, and passes the meta and callback to a repository wrapper.
 */
package de.rendavia.mticket.peer.ticket

import android.content.Context
import android.database.sqlite.SQLiteException
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.LogMessageRepository
import de.rendavia.mticket.model.KeyValueParam
import de.rendavia.mticket.model.log.LogMessage
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate
import de.rendavia.mticket.utils.CoDispatchers
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class TicketStorageHelper @Inject constructor(
    private val context: Context,
    private val ticketRepository: TicketRepository,
    private val ticketMetaRepository: TicketMetaRepository,
    private val logMessageRepository: LogMessageRepository,
    private val scope: CoroutineScope,
    private val coDispatchers: CoDispatchers
) {

    /**
     * onCompletion runs only if storeTickets returns normally; a rethrown exception ends the
     * coroutine before the main-dispatcher step.
     */
    fun storeTickets(ticketMap: Map<String, BaseTicket>, onCompletion: () -> Unit) {
        scope.launch(coDispatchers.io) {
            storeTickets(ticketMap)
            withContext(coDispatchers.main) {
                onCompletion()
            }
        }
    }

    /**
     * Each map key is the purchase id and is copied onto the ticket and its meta. A
     * SQLiteException from a single insert is logged and swallowed, so later entries still get
     * stored. Any other RuntimeException is logged with the current purchase id and rethrown,
     * which stops the loop.
     */
    suspend fun storeTickets(ticketMap: Map<String, BaseTicket>) {
        val backendKey = BackendManager.getActiveBackend().key
        // Kept outside the loop so the outer catch can report which entry was being processed; it
        // stays null until the first entry is reached.
        var purchaseId: String? = null
        try {
            for ((newPurchaseId, baseTicket) in ticketMap) {
                purchaseId = newPurchaseId
                baseTicket.purchaseId = newPurchaseId
                baseTicket.backendKey = backendKey

                val ticketInsertSuccess = try {
                    ticketRepository.insert(baseTicket)
                    true
                } catch (e: SQLiteException) {
                    logException(e, purchaseId)
                    false
                }

                // Insert of meta
                var metaInsertSuccess = false
                val ticketMeta = baseTicket.metaObject
                val ticketTemplate = baseTicket.templateObject
                if (ticketMeta != null) {
                    ticketMeta.purchaseId = purchaseId
                    ticketMeta.backendKey = backendKey
                    // Records whether a template object came with this ticket.
                    ticketMeta.setTemplate(ticketTemplate != null)
                    metaInsertSuccess = try {
                        ticketMetaRepository.insert(ticketMeta)
                        true
                    } catch (e: SQLiteException) {
                        logException(e, purchaseId)
                        false
                    }
                }

                // Example: the ticket insert succeeds but the meta insert throws SQLiteException,
                // so one failure log is written and no confirmation log.
                if (ticketInsertSuccess && metaInsertSuccess && ticketTemplate != null) {
                    createTicketDownloadConfirmLogs(ticketTemplate)
                }
            }
        } catch (e: RuntimeException) {
            logException(e, purchaseId)
            // Rethrown after logging so the caller and the launching coroutine see the failure.
            throw e
        }
    }

    private suspend fun createTicketDownloadConfirmLogs(ticketTemplate: BaseTicketTemplate) {
        val logMessage = LogMessage(
            CODE_TICKET_DOWNLOAD_CONFIRM,
            "Ticket " + ticketTemplate.purchaseId + " wurde erfolgreich heruntergeladen.",
            KeyValueParam("ticket_id", ticketTemplate.purchaseId)
        )
        logMessageRepository.insert(logMessage)
    }

    /**
     * Writes to logcat and also stores a persistent log entry that includes the full stack trace
     * text; purchaseId may be null.
     */
    private suspend fun logException(e: Exception, purchaseId: String?) {
        LogCat.stackTrace(TAG, e)

        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        // Flushing makes sure the whole trace has reached the StringWriter before it is turned
        // into text.
        pw.flush()
        val logmessage = LogMessage(
            CODE_TICKET_DISPLAY_FAILURE,
            (e.javaClass.simpleName + " in TicketStorageHelper.storeTickets()."
                    + " Message: " + e.message
                    + " StackTrace: " + sw),
            KeyValueParam("ticket_id", purchaseId)
        )
        logMessageRepository.insert(logmessage)
    }

    /**
     * A null list does nothing. Templates are removed from the ticket table first, then each
     * meta's template flag is cleared and saved, so the two tables agree.
     */
    suspend fun deleteTemplates(tickets: List<BaseTicketMeta>?) {
        if (tickets == null) return
        val purchaseIdsToDeleteFromTicketTable = tickets.map { it.purchaseId }
        ticketRepository.deleteTemplates(purchaseIdsToDeleteFromTicketTable)
        for (ticketToUpdate in tickets) {
            LogCat.v(TAG, "Deleting TicketTemplate of TicketId " + ticketToUpdate.purchaseId)
            ticketToUpdate.setTemplate(false)
        }
        ticketMetaRepository.updateTickets(tickets)
    }

    fun deleteTickets(deleteList: List<BaseTicketMeta>?, onCompletion: () -> Unit) {
        scope.launch(coDispatchers.io) {
            deleteTickets(deleteList)
            withContext(coDispatchers.main) {
                onCompletion()
            }
        }
    }

    /**
     * Metas are deleted before tickets, using the same purchase id list for both.
     */
    private suspend fun deleteTickets(deleteList: List<BaseTicketMeta>?) {
        deleteList ?: return
        ticketMetaRepository.deleteByPurchaseId(deleteList.map { it.purchaseId })
        ticketRepository.deleteByPurchaseIds(deleteList.map { it.purchaseId })
        // Recalculated after deletion so the top sellers no longer count the removed tickets.
        PersonalTopSellerCalculationHelper.calculatePersonalTopSeller(context)
    }

    /**
     * If any precondition fails, nothing is updated and the callback is never called. When
     * activation proceeds, the callback must be non-null.
     */
    fun activateReturnTrip(callback: TicketMetaUpdateCallback?, meta: BaseTicketMeta?, returnTripBegin: Date?) {
        if (meta != null && returnTripBegin != null
            && meta.hasActivation()
            && !meta.isReturnTripActivated()) {
            val returnTripDuration = meta.activation.returnTrip.duration
            // Duration is treated as seconds. Example: a 10:00 begin and duration 7200 give 12:00;
            // if maxReturnTripValidityEnd is 11:30, the end is capped at 11:30.
            var returnTripValidTo = Date(returnTripBegin.time + returnTripDuration * 1000)
            if (meta.maxReturnTripValidityEnd != null) {
                if (returnTripValidTo.after(meta.maxReturnTripValidityEnd)) {
                    returnTripValidTo = meta.maxReturnTripValidityEnd
                }
            }
            meta.returnTripValidityBegin = returnTripBegin
            meta.returnTripValidityEnd = returnTripValidTo
            val ticketMetaRepositoryWrapper: TicketMetaRepositoryWrapper = TicketMetaRepositoryWrapperImpl(context)
            ticketMetaRepositoryWrapper.updateTicketMeta(meta, callback!!)
        }
    }

    companion object {
        private const val TAG = "TicketStorageHelper"
        /**
         * Log code used for storage failures written by logException.
         */
        private const val CODE_TICKET_DISPLAY_FAILURE = "ticket_display_failure"
        private const val CODE_TICKET_DOWNLOAD_CONFIRM = "ticket_download_confirm"
    }
}
