/*
 * Runs as a WorkManager job that removes expired ticket templates and downloads missing ones for
 * this device. doWork first injects dependencies and switches to the IO dispatcher. It then
 * registers as a login listener and deletes expired templates, plus their Aztec content when the
 * backend has a ticket security provider. It picks tickets either from the input id array or from
 * every ticket without a template, and downloads each one in parallel under a supervisor scope.
 * Every download reports InProgress, then Success or Error, to the TicketDownloadStateReceiver,
 * and AllFinished follows once all of them have ended. The companion schedules, cancels and
 * queries one unique work named after the class, and a logout cancels that work and enqueues a
 * full run.
 */
package de.rendavia.mticket.services.sync.tickets

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.ticket.TicketRequestHandler
import de.rendavia.mobileservice.ticket.dto.TicketIdDto
import de.rendavia.mobileservice.ticket.dto.TicketRequestDto
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.TicketIdentifier
import de.rendavia.mticket.peer.ticket.TicketMetaRepository
import de.rendavia.mticket.peer.ticket.TicketRepository
import de.rendavia.mticket.peer.ticket.TicketStorageHelper
import de.rendavia.mticket.request.BaseHttpResponse
import de.rendavia.mticket.services.log.LogWorker
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.utils.CoDispatchers

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class TicketDownloadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params), TickeosLibraryLoginEventListener {
    /**
     * These lateinit fields are only set by the inject call at the start of doWork, so touching
     * any of them before that throws.
     */
    @Inject
    lateinit var coDispatchers: CoDispatchers

    @Inject
    lateinit var mobileShopSession: MobileShopSession

    @Inject
    lateinit var networkTimeUtils: NetworkTimeUtils

    @Inject
    lateinit var ticketDownloadStateReceiver: TicketDownloadStateReceiver

    @Inject
    lateinit var ticketMetaRepository: TicketMetaRepository

    @Inject
    lateinit var ticketRepository: TicketRepository

    @Inject
    lateinit var ticketRequestHandler: TicketRequestHandler

    @Inject
    lateinit var ticketStorageHelper: TicketStorageHelper

    companion object {
        private const val TAG = "TicketDownloadWorker"
        /**
         * Input data key for the purchase ids to fetch; a missing or empty array makes doWork fall
         * back to every device ticket that lacks a template.
         */
        private const val KEY_LIST_TICKET_IDS = "TicketIds"

        /**
         * Returns the built request when it was handed to WorkManager, or null when a run is
         * already RUNNING. With KEEP, a unique work of this name that is still enqueued or blocked
         * stays, and WorkManager drops the new request even though it is returned here.
         */
        fun scheduleWork(
            context: Context,
            ticketIds: List<String>,
        ): WorkRequest? {
            if (!isRunning(context)) {
                val workManager = WorkManager.getInstance(context)
                val work =
                    OneTimeWorkRequestBuilder<TicketDownloadWorker>()
                        .setInputData(
                            workDataOf(
                                KEY_LIST_TICKET_IDS to ticketIds.toTypedArray(),
                            ),
                        ).build()

                workManager.enqueueUniqueWork(
                    TicketDownloadWorker::class.java.name,
                    ExistingWorkPolicy.KEEP,
                    work,
                )

                return work
            }

            return null
        }

        /**
         * Cancels by unique name, so it stops a running instance as well as a queued one; a
         * running doWork sees this as a CancellationException.
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(TicketDownloadWorker::class.java.name)
        }

        /**
         * Blocks the calling thread on the future until WorkManager answers. Only the RUNNING
         * state counts, so an ENQUEUED or BLOCKED instance returns false.
         */
        fun isRunning(context: Context): Boolean {
            val workInfos =
                WorkManager
                    .getInstance(context)
                    .getWorkInfosForUniqueWork(TicketDownloadWorker::class.java.name)
                    .get()

            for (workInfo in workInfos) {
                if (workInfo.state == WorkInfo.State.RUNNING) {
                    return true
                }
            }

            return false
        }
    }

    override suspend fun doWork(): Result {
        // Must come first, because the next line already reads the injected coDispatchers.
        MainComponentLocator.getMainComponent(applicationContext).inject(this)

        return withContext(coDispatchers.io) {
            // Registered for the length of the run so that a logout in the middle reaches
            // onUserLoggedOut and restarts the work.
            TickeosLibrary.addLoginEventListener(this@TicketDownloadWorker)

            try {
                val purchasedTicketMetaList = ticketMetaRepository.getAll()
                // Both this and the download selection read the same snapshot of metas; the
                // selection skips expired templates, so nothing deleted here is fetched again.
                val expiredTemplates = getExpiredTicketTemplates(purchasedTicketMetaList)
                ticketStorageHelper.deleteTemplates(expiredTemplates)

                // Delete any pre downloaded Aztec Codes
                if (BackendManager.getActiveBackend().hasTicketSecurityProvider()) {
                    deleteAztecContent(expiredTemplates)
                }

                // Get identifiers of tickets that need download
                val ticketIds = inputData.getStringArray(KEY_LIST_TICKET_IDS)
                // Example: input ids ["A","B"] where the repository holds only A, for this device
                // and not expired. A is downloaded even if it already has a template, because this
                // path does not check hasTemplate, and B is skipped.
                val ticketIdentifiers =
                    if (!ticketIds.isNullOrEmpty()) {
                        getTicketsToDownload(purchasedTicketMetaList, ticketIds.toList())
                    } else {
                        getTicketsToDownload(purchasedTicketMetaList)
                    }

                // Download tickets
                downloadTicketTemplates(ticketIdentifiers)
            } finally {
                // Remove listener, also when the run fails or is stopped
                TickeosLibrary.removeLoginEventListener(this@TicketDownloadWorker)
            }

            // Return result
            Result.success()
        }
    }

    /**
     * Nothing to do on login; only logout affects a run in progress.
     */
    override fun onUserLoggedIn() = Unit

    /**
     * Unregisters first, then cancels this unique work, which stops the current run. An empty id
     * list then schedules a full run.
     */
    override fun onUserLoggedOut() {
        TickeosLibrary.removeLoginEventListener(this)
        cancel(applicationContext)
        scheduleWork(applicationContext, emptyList())
    }

    /**
     * A null list gives an empty result, so deleteTemplates and deleteAztecContent receive an
     * empty list rather than null.
     */
    private fun getExpiredTicketTemplates(purchasedTicketMetaList: List<BaseTicketMeta>?): List<BaseTicketMeta> {
        val expiredMetaList = mutableListOf<BaseTicketMeta>()
        purchasedTicketMetaList?.let {
            expiredMetaList.addAll(
                purchasedTicketMetaList.filter { ticketMeta ->
                    ticketMeta.hasTemplate() && ticketMeta.isTemplateExpired(applicationContext)
                },
            )
        }
        return expiredMetaList
    }

    /**
     * Aztec content is keyed by purchase id, so the expired metas are reduced to their ids.
     */
    private suspend fun deleteAztecContent(expiredTemplates: List<BaseTicketMeta>) {
        ticketRepository.deleteAztecContent(
            expiredTemplates.map {
                it.getPurchaseId()
            },
        )
    }

    /**
     * Keeps only metas whose purchase id was requested, that belong to this device and whose
     * template has not expired; a null list gives an empty result.
     */
    private fun getTicketsToDownload(
        purchasedTicketMetaList: List<BaseTicketMeta>?,
        ticketIds: List<String>,
    ): MutableList<TicketIdentifier> {
        val idsToDownload = mutableListOf<TicketIdentifier>()
        purchasedTicketMetaList?.let {
            idsToDownload.addAll(
                purchasedTicketMetaList
                    .filter { ticketMeta ->
                        ticketMeta.isTicketForThisDevice(applicationContext) &&
                            ticketIds.contains(ticketMeta.getPurchaseId()) &&
                            !ticketMeta.isTemplateExpired(applicationContext)
                    }.map {
                        it.getTicketIdentifier()
                    },
            )
        }
        return idsToDownload
    }

    /**
     * Full-run selection: device tickets that have no template yet and are not expired.
     */
    private fun getTicketsToDownload(purchasedTicketMetaList: List<BaseTicketMeta>?): MutableList<TicketIdentifier> {
        val idsToDownload = mutableListOf<TicketIdentifier>()
        purchasedTicketMetaList?.let {
            idsToDownload.addAll(
                purchasedTicketMetaList
                    .filter { ticketMeta ->
                        ticketMeta.isTicketForThisDevice(applicationContext) &&
                            !ticketMeta.hasTemplate() &&
                            !ticketMeta.isTemplateExpired(applicationContext)
                    }.map {
                        it.getTicketIdentifier()
                    },
            )
        }
        return idsToDownload
    }

    /**
     * supervisorScope returns only after every child has finished, so AllFinished is reported
     * after the last per-ticket Success or Error. An empty list launches nothing and still reports
     * AllFinished.
     */
    private suspend fun downloadTicketTemplates(ticketIdentifiers: List<TicketIdentifier>) {
        // Each download runs in its own child, so one failing download does not cancel the others
        supervisorScope {
            ticketIdentifiers.forEach { identifier ->
                launch { downloadTicketTemplate(identifier) }
            }
        }

        // A log upload is scheduled only when at least one download was attempted.
        if (ticketIdentifiers.isNotEmpty()) {
            LogWorker.scheduleWork(applicationContext, 0)
        }

        ticketDownloadStateReceiver.updateState(TicketDownloadState.AllFinished)
    }

    /**
     * Tries to download template.
     */
    suspend fun downloadTicketTemplate(identifier: TicketIdentifier) {
        // Sends one request for a single ticket, stores every ticket the response holds, and
        // reports Success only if the requested purchase id is among them. Any other outcome,
        // including a response without that id, ends in the catch and is reported as Error.
        try {
            // Update receiver with new state
            ticketDownloadStateReceiver.updateState(TicketDownloadState.InProgress(identifier.ticketId))

            // Create auth provider
            val authProvider: AuthProvider =
                TicketSyncAuthProvider(
                    mobileShopSession,
                    identifier.isAnonymous,
                )

            // Set ticket ids
            val ticketIds =
                if (identifier.isAnonymous) {
                    // Anonymous tickets are looked up together with their customer code, while
                    // account tickets use the bare ticket id.
                    listOf(
                        TicketIdDto.Complex(identifier.ticketId, identifier.customerCode),
                    )
                } else {
                    listOf(
                        TicketIdDto.Plain(identifier.ticketId),
                    )
                }

            // Create request
            val ticketRequest =
                TicketRequestDto(
                    ticketIds,
                    true,
                    BackendManager.getActiveBackend().hasTicketSecurityProvider(),
                    BackendManager.getActiveBackend().hasFeatureCreateFavoriteFromTicket() ||
                        BackendManager.getActiveBackend().hasFeatureBuyAgain() ||
                        BackendManager.getActiveBackend().hasFeaturePersonalTopseller() ||
                        BackendManager.getActiveBackend().hasFeatureProductDataReverseSearch(),
                )

            // Send request and unwrap response
            val mobileServiceResponse = ticketRequestHandler.getTickets(ticketRequest, authProvider)

            // The response map is keyed by string; each entry becomes a BaseTicket stamped with
            // the current network time, so all tickets from one response share roughly the same
            // reference instant.
            val dto = mobileServiceResponse.result
            val tickets: MutableMap<String, BaseTicket> = mutableMapOf()
            dto.tickets.forEach { entry ->
                tickets[entry.key] = BaseTicket.fromDto(entry.value, networkTimeUtils.getNetworkTimeInstant())
            }

            // Store tickets in DB
            ticketStorageHelper.storeTickets(tickets)

            // Only the ticket that was asked for decides success; other tickets in the response
            // are stored but not reported.
            for (ticket in tickets.values) {
                if (identifier.ticketId == ticket.getPurchaseId()) {
                    ticketDownloadStateReceiver.updateState(TicketDownloadState.Success(identifier.ticketId))
                    return
                }
            }

            // A response that lacks the requested ticket falls into the catch below like a failed
            // request.
            throw Exception()
        } catch (t: Throwable) {
            // A stopped or cancelled worker ends the run instead of failing each ticket
            if (t is CancellationException) throw t
            // The failure is logged and only this ticket is marked failed, so the other children
            // keep running.
            LogCat.stackTrace(TAG, "Failed to download ticket template ${identifier.ticketId}", t)
            // The status code is derived from the throwable itself, so the Error state carries
            // whatever BaseHttpResponse extracts from it, even for the plain Exception thrown
            // above.
            val statusCode = BaseHttpResponse(t).httpResponseStatus.statusCode
            ticketDownloadStateReceiver.updateState(TicketDownloadState.Error(identifier.ticketId, statusCode))
        }
    }
}
