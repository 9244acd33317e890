/*
 * Runs as a WorkManager coroutine job that brings the local tickets, credits and trips in line
 * with the backend. It sends the stored anonymous purchases and gets back credits, trips, a list
 * of ticket purchase ids and a ticket template colour resource. Credits and trips are replaced
 * outright, local tickets missing from the server list are deleted, and metadata for new ids is
 * downloaded in batches while progress codes are reported through setProgress. The final result
 * carries CHANGED on success, or a JSON http_response_status on failure. The companion enqueues
 * the job as unique work under the class name, at most once per fifteen-minute window unless
 * forced.
 */
package de.rendavia.mticket.services.sync.tickets

import android.content.Context
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.rendavia.mobileservice.core.error.TICKeosException
import de.rendavia.mobileservice.sync.SyncRequestHandler
import de.rendavia.mobileservice.sync.dto.AnonymousTicketsDto
import de.rendavia.mobileservice.sync.dto.SyncRequestDto
import de.rendavia.mobileservice.ticket.TicketRequestHandler
import de.rendavia.mobileservice.ticket.dto.TicketIdDto
import de.rendavia.mobileservice.ticket.dto.TicketRequestDto
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.common.ListUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.common.ServiceUtils
import de.rendavia.mticket.crypto.HashAlgorithms
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.exception.AuthRequiredException
import de.rendavia.mticket.exception.HttpResponseStatusException
import de.rendavia.mticket.exception.InvalidSignatureException
import de.rendavia.mticket.helper.ResourceUtils
import de.rendavia.mticket.model.credit.CreditInfo
import de.rendavia.mticket.model.resource.Resource
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.model.trip.Trip
import de.rendavia.mticket.peer.ticket.PersonalTopSellerCalculationHelper
import de.rendavia.mticket.peer.ticket.TicketMetaRepository
import de.rendavia.mticket.peer.ticket.TicketRepository
import de.rendavia.mticket.peer.ticket.TicketStorageHelper
import de.rendavia.mticket.peer.trip.TripRepository
import de.rendavia.mticket.request.BaseHttpResponse
import de.rendavia.mticket.request.HttpResponseStatus
import de.rendavia.mticket.services.resources.FileUtils
import de.rendavia.mticket.services.resources.ResourceDownloadUseCase
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.Date
import javax.inject.Inject

class TicketSyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Every lateinit field is filled only by the inject call at the start of doWork, so touching
     * one earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var creditRepository: CreditRepository

    @Inject
    lateinit var mNetworkTimeUtils: NetworkTimeUtils

    @Inject
    lateinit var mobileShopSession: MobileShopSession

    @Inject
    lateinit var resourceDownloadUseCase: ResourceDownloadUseCase

    @Inject
    lateinit var syncRequestHandler: SyncRequestHandler

    @Inject
    lateinit var ticketMetaRepository: TicketMetaRepository

    @Inject
    lateinit var ticketRepository: TicketRepository

    @Inject
    lateinit var ticketRequestHandler: TicketRequestHandler

    @Inject
    lateinit var ticketStorageHelper: TicketStorageHelper

    @Inject
    lateinit var tripRepository: TripRepository

    override suspend fun doWork(): Result {
        // Must run before executeSyncRequest, which reads the injected repositories and handlers.
        MainComponentLocator.getMainComponent(applicationContext).inject(this)

        try {
            val changed = executeSyncRequest()
            return Result.success(workDataOf(CHANGED to changed))
        } catch (e: HttpResponseStatusException) {
            // A missing status is replaced by code -1, so the failure data always holds a status
            // JSON.
            val httpResponseStatus = e.httpResponseStatus ?: HttpResponseStatus(-1)
            return Result.failure(workDataOf(
                "http_response_status" to HttpResponseStatus.toJson(httpResponseStatus))
            )
        } catch (e: TICKeosException) {
            LogCat.stackTrace("WorkerUtils", e)
            // Builds the status from the exception's own status code and server message instead of
            // an HTTP response.
            val httpResponseStatus = HttpResponseStatus(e.statusCode)
            httpResponseStatus.setServerMessage(e.exceptionMessage.message)
            return Result.failure(workDataOf(
                "http_response_status" to HttpResponseStatus.toJson(httpResponseStatus))
            )
        } catch (e: Throwable) {
            // Any other throwable, including one rethrown by downloadMetadata, is turned into a
            // status through BaseHttpResponse.
            val httpResponse = BaseHttpResponse(e)
            return Result.failure(workDataOf(
                "http_response_status" to HttpResponseStatus.toJson(
                    httpResponse.httpResponseStatus
                )
            ))
        }
    }

    private suspend fun executeSyncRequest(): Boolean {
        BackendManager.initBackends(applicationContext)
        val anonymousTicketMetas = ticketMetaRepository.getAnonymousTickets()
        // When the user is not registered and authenticated and no anonymous metas are stored, the
        // worker returns false without calling the server. Otherwise only metas whose isAnonymous
        // is exactly true are sent, so null counts as not anonymous; an authenticated user with no
        // such metas sends an empty list.
        val anonymousTickets = anonymousTicketMetas
            .takeIf { mobileShopSession.isRegisteredAndAuthenticated() || it.isNotEmpty() }
            ?.filter { it.isAnonymous == true }
            ?.map { AnonymousTicketsDto(it.purchaseId, it.customerCode) }
            ?: return false

        val authProvider = TicketSyncAuthProvider(
            mobileShopSession,
            hasAnonymousTickets = anonymousTickets.isNotEmpty()
        )
        val backend = BackendManager.getActiveBackend()
        // The backend feature flag picks sync2 or sync; both get the same request DTO and auth
        // provider.
        val response = if (backend.hasFeatureTicketSync2()) {
            syncRequestHandler.sync2(SyncRequestDto(anonymousTickets), authProvider)
        } else {
            syncRequestHandler.sync(SyncRequestDto(anonymousTickets), authProvider)
        }
        val syncResponseDto = response.result

        // If the work was stopped after the response arrived, nothing from it is stored. The sync
        // time is still recorded and the top seller list recomputed, and the result is false.
        if (isStopped) {
            SharedPrefs.saveLong(
                applicationContext,
                MobileShopPrefKey.LAST_TICKET_SYNC,
                SystemClock.elapsedRealtime()
            )
            if (backend.hasFeaturePersonalTopseller()) {
                PersonalTopSellerCalculationHelper.calculatePersonalTopSeller(applicationContext)
            }
            return false
        }

        // Store credits
        creditRepository.deleteAll()
        // The table is cleared first, so a null credit list leaves it empty.
        syncResponseDto.credits?.let { creditRepository.insertAll(CreditInfo.fromCreditDtoList(it)) }

        // Store trips
        tripRepository.deleteAll()
        // Trip times are converted using the active backend's time zone.
        val zoneId = backend.timeZone.toZoneId()
        val trips = syncResponseDto.trips?.map { Trip.toModel(it, zoneId) } ?: emptyList()
        tripRepository.insertAll(trips)

        // This snapshot is taken before any deletion, so deleteTickets and prepareMetadataDownload
        // compare the server list with the same set of ids. A null ticket list skips both and
        // counts as zero.
        val ticketsInDB = ticketMetaRepository.getAll().map { it.purchaseId }
        val deletedTickets = syncResponseDto.tickets?.let {
            deleteTickets(it, ticketsInDB)
        } ?: 0

        val ticketTemplateColorsResource =
            syncResponseDto.ticketTemplateColors?.let {
                Resource.fromMobileServiceResourceDto(
                    it
                )
            }
        // A null resource removes the local colour file.
        verifyTicketTemplateColorsResource(ticketTemplateColorsResource)

        val newTickets = syncResponseDto.tickets?.let {
            prepareMetadataDownload(it, ticketsInDB)
        } ?: 0

        // Credits count as a change whenever the server sends any, even identical ones. For
        // example, 0 deleted, 0 new and an empty credit list gives false.
        val changed = deletedTickets > 0 || newTickets > 0 || !syncResponseDto.credits.isNullOrEmpty()
        // Runs after the new tickets are stored, because it reads the maximum validity end from
        // the ticket metadata.
        checkTicketSecurityProvider()

        SharedPrefs.saveLong(
            applicationContext,
            MobileShopPrefKey.LAST_TICKET_SYNC,
            SystemClock.elapsedRealtime()
        )

        if (backend.hasFeaturePersonalTopseller()) {
            PersonalTopSellerCalculationHelper.calculatePersonalTopSeller(applicationContext)
        }

        return changed
    }

    /**
     * A null resource deletes the local file. If the file is missing, or its hash (with the
     * algorithm detected from the resource hash string) is null or differs ignoring case, the
     * resource is downloaded again. Download errors are only logged, so the sync goes on with a
     * stale or missing file.
     */
    private suspend fun verifyTicketTemplateColorsResource(resource: Resource?) {
        val ticketTemplateColorFile =
            FileUtils.getTicketTemplateColorFile(applicationContext)
        if (resource == null) {
            if (ticketTemplateColorFile.exists()) {
                ticketTemplateColorFile.delete()
            }
        } else {
            if (ticketTemplateColorFile.exists()) {
                val fileHash = FileUtils.getHash(
                    HashAlgorithms.detectShaHashAlgo(resource.hash),
                    ticketTemplateColorFile
                )
                if (fileHash == null || !fileHash.equals(resource.hash, true)) {
                    try {
                        resourceDownloadUseCase.downloadFile(resource, ticketTemplateColorFile)
                    } catch (e: Exception) {
                        LogCat.stackTrace(TAG, e)
                    }
                }
            } else {
                try {
                    resourceDownloadUseCase.downloadFile(resource, ticketTemplateColorFile)
                } catch (e: Exception) {
                    LogCat.stackTrace(TAG, e)
                }
            }
        }
    }

    private suspend fun deleteTickets(
        ticketsFromService: List<String>,
        ticketsInDB: List<String>
    ): Int {
        // Keeps the DB ids the server no longer lists. For DB [A, B, C] and server [B, C, D], the
        // list is [A].
        val deleteList = ArrayList(ticketsInDB)
        deleteList.removeAll(ticketsFromService)

        if (deleteList.isEmpty()) {
            return 0
        }

        ticketMetaRepository.deleteByPurchaseId(deleteList)

        // The count returned is the one reported by ticketRepository, not by the metadata
        // deletion.
        return ticketRepository.deleteByPurchaseIds(deleteList)
    }

    private suspend fun prepareMetadataDownload(
        ticketsFromService: List<String>,
        ticketsInDB: List<String>
    ): Int {

        // Keeps the server ids not yet stored. With the example above this is [D]; duplicates in
        // the server list stay.
        val newTickets = ArrayList(ticketsFromService).apply {
            removeAll(ticketsInDB)
        }

        if (newTickets.isEmpty()) {
            // Returns 0 without publishing any progress.
            return newTickets.size
        }

        // STARTED carries the total new count before any batch runs. STOPPED follows after the
        // loop even when some batches failed.
        setProgress(
            workDataOf(
                KEY_PROGRESS to RESULT_META_STARTED,
                KEY_META_COUNT to newTickets.size
            )
        )

        // Splits the ids with ListUtils.chopList using TICKETS_PER_REQUEST (10) as the size. The
        // returned count is the number of new ids, not the number downloaded.
        for (ticketIds in ListUtils.chopList(newTickets, TICKETS_PER_REQUEST)) {
            downloadMetadata(ticketIds)
        }
        setProgress(
            workDataOf(KEY_PROGRESS to RESULT_META_STOPPED)
        )

        return newTickets.size
    }

    private suspend fun downloadMetadata(ticketList: List<String>) {
        val ticketIdList = ticketList.map { TicketIdDto.Plain(it) }
        val backend = BackendManager.getActiveBackend()
        // Only the third flag varies: it is set when the backend has a ticket security provider.
        val requestDto = TicketRequestDto(ticketIdList, false, backend.hasTicketSecurityProvider(), false)
        val authProvider = TicketSyncAuthProvider(mobileShopSession, false)

        try {
            // Every ticket in the response is converted with the same network time instant and
            // stored as one map.
            val ticketResponseDto = ticketRequestHandler.getTickets(requestDto, authProvider).result
            ticketResponseDto.tickets
                .mapValues {
                    BaseTicket.fromDto(
                        it.value,
                        mNetworkTimeUtils.getNetworkTimeInstant()
                    )
                }
                .also {
                    ticketStorageHelper.storeTickets(it)
                }
        } catch (e: HttpResponseStatusException) {
            // An HTTP failure is published as FAILED with the batch ids, plus the status JSON when
            // one exists. It then returns, so the caller moves on to the next batch.
            val status = e.httpResponseStatus
            var data = workDataOf(
                KEY_PROGRESS to RESULT_META_DOWNLOAD_FAILED,
                KEY_META_TICKET_LIST to ticketList.toTypedArray()
            )
            if (status != null) {
                // Rebuilds the data by spreading the existing pairs and adding the status, because
                // Data cannot be changed in place.
                data = workDataOf(
                    *data.keyValueMap.toList().toTypedArray(),
                    "http_response_status" to HttpResponseStatus.toJson(status)
                )
            }
            setProgress(data)
            return
        } catch (e: UnsupportedEncodingException) {
            // These four exception types are reported with a -1 status carrying the exception, and
            // the remaining batches still run.
            reportDownloadFailure(ticketList, e)
            return
        } catch (e: InvalidSignatureException) {
            reportDownloadFailure(ticketList, e)
            return
        } catch (e: IOException) {
            reportDownloadFailure(ticketList, e)
            return
        } catch (e: AuthRequiredException) {
            reportDownloadFailure(ticketList, e)
            return
        } catch (e: Throwable) {
            // Any other throwable is published as FAILED without a status and rethrown. That ends
            // the batch loop and lands in the Throwable branch of doWork.
            setProgress(workDataOf(
                KEY_PROGRESS to RESULT_META_DOWNLOAD_FAILED,
                KEY_META_TICKET_LIST to ticketList.toTypedArray(),
            ))
            throw e
        }
        // Reached only after the batch was stored without an exception.
        setProgress(workDataOf(
            KEY_PROGRESS to RESULT_META_DOWNLOAD_FINISHED,
            KEY_META_TICKET_LIST to ticketList.toTypedArray(),
        ))
    }

    private suspend fun reportDownloadFailure(ticketList: List<String>, e: Exception) {
        val httpResponseStatus = HttpResponseStatus(-1).apply { setException(e) }
        setProgress(
            workDataOf(
                KEY_PROGRESS to RESULT_META_DOWNLOAD_FAILED,
                KEY_META_TICKET_LIST to ticketList.toTypedArray(),
                "http_response_status" to HttpResponseStatus.toJson(httpResponseStatus)
            )
        )
    }

    /**
     * Does nothing when the backend has no security provider. With no stored validity end, the
     * date falls back to epoch 0, which is never after the current date, so nothing more happens.
     * Otherwise makeReadyToSecure runs only when the latest expiry lies in the future, a provider
     * exists and it is not yet ready for that date.
     */
    private suspend fun checkTicketSecurityProvider() {
        if (!BackendManager.getActiveBackend().hasTicketSecurityProvider()) {
            return
        }

        val ticketSecurityProvider =
            BackendManager.getActiveBackend().getTicketSecurityProvider(applicationContext)
        val maximumValidityEnd: Long? = ticketMetaRepository.getMaximumValidityEnd()
        val latestTicketFinalExpiryDate =
            maximumValidityEnd?.let { Date(it) } ?: Date(0)
        if (latestTicketFinalExpiryDate.after(mNetworkTimeUtils.getCurrentDate()) && ticketSecurityProvider != null && !ticketSecurityProvider.isReadyToSecureTickets(
                latestTicketFinalExpiryDate
            )
        ) {
            ticketSecurityProvider.makeReadyToSecure(
                applicationContext,
                latestTicketFinalExpiryDate
            )
        }
    }

    companion object {

        /**
         * Maximum number of ticket ids per metadata request.
         */
        private const val TICKETS_PER_REQUEST = 10

        /**
         * Values published under KEY_PROGRESS while metadata is being downloaded.
         */
        const val RESULT_META_STARTED = 3
        const val RESULT_META_DOWNLOAD_FINISHED = 4
        const val RESULT_META_DOWNLOAD_FAILED = 5
        const val RESULT_META_STOPPED = 6

        const val KEY_PROGRESS = "WorkerProgress"
        const val KEY_META_COUNT = "TicketSyncWorkermeta_count"
        const val KEY_META_TICKET_LIST = "TicketSyncWorkermeta_ticket_list"

        const val CHANGED = "changed"

        const val TAG = "TicketSyncWorker"

        /**
         * 15 * 60 * 1000 = 900000 ms, the minimum gap between unforced syncs.
         */
        private const val CACHE_TIME_MS: Long = 15 * 60 * 1000

        /**
         * Schedules a ticket sync request in the given [Context].
         *
         * @param context the application context.
         */
        fun scheduleWork(context: Context, forceRefresh: Boolean): WorkRequest? {
            ServiceUtils.clearDataIfNecessary(
                context,
                ResourceUtils.getAppLanguageISO(context.resources)
            )

            val now = SystemClock.elapsedRealtime()
            var lastTicketSync = now
            // A forced refresh leaves lastTicketSync equal to now, since the condition below is
            // true anyway.
            if (!forceRefresh) {
                lastTicketSync = ServiceUtils.getLastTicketSyncDate(context)
            }

            // The stored time is compared with elapsedRealtime, which restarts after a reboot, so
            // a value above now also triggers a sync. For example, last 1000000 and now 1500000
            // gives a gap of 500000, below 900000, so null is returned.
            if (forceRefresh || lastTicketSync > now || lastTicketSync < 0 || now > lastTicketSync + CACHE_TIME_MS) {
                val workManager = WorkManager.getInstance(context)
                val workRequest = OneTimeWorkRequestBuilder<TicketSyncWorker>()
                    .addTag(TAG)
                    .build()
                // With KEEP, pending or running work under this name stays and the new request is
                // dropped. The returned request is then not the one that runs.
                workManager.enqueueUniqueWork(
                    TicketSyncWorker::class.java.name,
                    ExistingWorkPolicy.KEEP,
                    workRequest
                )
                return workRequest
            } else {
                return null
            }
        }

        fun cancel(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(TicketSyncWorker::class.java.name)
        }

        fun isRunning(context: Context): Boolean {
            // get() blocks the calling thread until WorkManager answers. Only the RUNNING state
            // counts, so enqueued work gives false.
            val workInfos = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork(TicketSyncWorker::class.java.name).get()

            workInfos.forEach { workInfo ->
                if (workInfo.state == WorkInfo.State.RUNNING) {
                    return true
                }
            }

            return false
        }
    }
}
