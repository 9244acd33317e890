/*
 * Runs a one-time background sync that fetches the manifest from the backend, stores its parts
 * locally, and then updates products, product presets and messages only when their hashes differ
 * from those saved in shared preferences. The companion schedules, cancels and queries the job
 * under one unique work name, and it skips scheduling while the last recorded sync is still inside
 * the cache window. In doWork, dependency injection must run first, then storeManifest, then the
 * htaccess token is taken. Only after that may downloadProducts run, because it reads that token.
 * Progress codes reach observers through WorkManager progress and output data.
 */
package de.rendavia.mticket.services.sync.manifest

import android.content.Context
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import de.rendavia.mobileservice.manifest.ManifestRequestHandler
import de.rendavia.mobileservice.manifest.dto.ManifestResponseDto
import de.rendavia.mobileservice.messages.MessagesRequestHandler
import de.rendavia.mobileservice.messages.dto.MessagesRequestDto
import de.rendavia.mobileservice.product.ProductRequestHandler
import de.rendavia.mobileservice.product.dto.ProductResponseDto
import de.rendavia.mobileservice.product.dto.ProductStaticRequestDto
import de.rendavia.mobileservice.productPresets.ProductPresetsRequestHandler
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.buyticket.product.ProductPresetRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.buyticket.semester.SemesterRepository
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.NetworkTimeUtilsImpl
import de.rendavia.mticket.common.ServiceUtils
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.exception.AuthRequiredException
import de.rendavia.mticket.exception.HttpResponseStatusException
import de.rendavia.mticket.exception.InvalidSignatureException
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.messages.MessageRepository
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.manifest.HtaccessHeaderUseCaseImpl
import de.rendavia.mticket.model.manifest.HtaccessRepository
import de.rendavia.mticket.model.manifest.SimpleHtaccessStorageEntry
import de.rendavia.mticket.model.product.ProductPreset
import de.rendavia.mticket.peer.manifest.HolidayRepository
import de.rendavia.mticket.peer.storage.StorageRepository
import de.rendavia.mticket.peer.ticket.PersonalTopSellerCalculationHelper
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper
import de.rendavia.mticket.utils.CoDispatchers
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Worker that syncs the manifest and the data depending on it (products, product presets,
 * messages) from the backend.
 */
class ManifestSyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * The unique work name used by scheduleWork, cancel and isRunning is the class name, not TAG.
     * TAG is only attached as a work tag and used for logging.
     */
    companion object {
        const val TAG: String = "de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker"

        private const val FORCE_COMPLETE_REFRESH = "force_complete_refresh"

        /**
         * The same key is used for intermediate progress Data and for the final success or failure
         * output Data, with one of the RESULT_ codes below as its value.
         */
        const val KEY_PROGRESS: String = "WorkerProgress"

        const val KEY_RESOURCE_SERVICE_UUID: String = "ResourceServiceUUID"

        /**
         * These are progress codes written under KEY_PROGRESS. The success and failed codes also
         * serve as the worker's final output, not only as message results.
         */
        const val RESULT_MESSAGE_DOWNLOAD_SUCCESSFUL: Int = 20
        const val RESULT_MESSAGE_DOWNLOAD_FAILED: Int = 21
        const val RESULT_MESSAGE_DOWNLOAD_NO_CHANGES: Int = 22
        const val RESULT_RESOURCE_SERVICE_STARTED: Int = 23

        /**
         * Time for which a previous manifest sync stays valid.
         */
        const val CACHE_TIME_MS: Long = (10 * 1000 * 60 * 2).toLong() // == 20 min

        /**
         * Schedules this worker, unless it is already enqueued or the last sync is still valid.
         *
         * @param context
         * @param forceCompleteRefresh boolean if set to true no previous cached data is used.
         * @param appLanguage          string current selected language.
         * @return returns the [WorkRequest] which was scheduled to run, or null if the last
         * sync lies within [CACHE_TIME_MS].
         */
        fun scheduleWork(
            context: Context,
            forceCompleteRefresh: Boolean,
            appLanguage: String
        ): WorkRequest? {
            //Clear product cache, if language changed.
            ServiceUtils.clearDataIfNecessary(context, appLanguage)
            // A forced refresh skips the cache check. Example: a stored value of 1,000,000 and a
            // clock of 1,500,000 lies inside the window up to 2,200,000, so nothing is scheduled.
            // A negative stored value, or one above the current elapsedRealtime, counts as outside
            // the window and leads to scheduling.
            if (!forceCompleteRefresh) {
                val currentTimeMs = SystemClock.elapsedRealtime()
                val lastUpdateDownloadProduct = ServiceUtils.getLastManifestSyncDate(context)
                if (lastUpdateDownloadProduct <= currentTimeMs && lastUpdateDownloadProduct >= 0 &&
                    currentTimeMs <= lastUpdateDownloadProduct + CACHE_TIME_MS
                ) {
                    return null
                }
            }

            val workManager = WorkManager.getInstance(context)
            val workRequest = OneTimeWorkRequest.Builder(ManifestSyncWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .put(FORCE_COMPLETE_REFRESH, forceCompleteRefresh)
                        .build()
                )
                .addTag(TAG)
                .build()
            // With KEEP, an existing pending or running job under this name stays, and the new
            // request is dropped. The request returned below is then not the one that runs.
            workManager.enqueueUniqueWork(
                ManifestSyncWorker::class.java.name,
                ExistingWorkPolicy.KEEP,
                workRequest
            )
            return workRequest
        }


        /**
         * Cancels by the unique work name. Work that only carries TAG under another name is not
         * touched.
         */
        fun cancel(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(ManifestSyncWorker::class.java.name)
        }

        /**
         * The get() call blocks until WorkManager answers. Only the RUNNING state counts, so
         * enqueued or blocked work, or an empty list, yields false.
         */
        fun isRunning(context: Context): Boolean {
            val workManager = WorkManager.getInstance(context)
            val workerInfo = workManager
                .getWorkInfosForUniqueWork(ManifestSyncWorker::class.java.name)
                .get()
            for (workInfo in workerInfo) {
                if (workInfo.state == WorkInfo.State.RUNNING) {
                    return true
                }
            }
            return false
        }
    }


    /**
     * All injected fields stay uninitialized until doWork calls inject. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var coDispatchers: CoDispatchers

    @Inject
    lateinit var customerStorageRepository: StorageRepository

    @Inject
    lateinit var favoriteRepository: FavoriteRepository

    @Inject
    lateinit var holidayRepository: HolidayRepository

    /**
     * This is assigned in doWork once the manifest is stored and read by downloadProducts, so that
     * method must not run before doWork.
     */
    private lateinit var htaccessBase64: String

    @Inject
    lateinit var htaccessHeaderUseCase: HtaccessHeaderUseCaseImpl

    @Inject
    lateinit var htaccessRepository: HtaccessRepository

    @Inject
    lateinit var json: Json

    @Inject
    lateinit var manifestRequestHandler: ManifestRequestHandler

    @Inject
    lateinit var messagesRepository: MessageRepository

    @Inject
    lateinit var messagesRequestHandler: MessagesRequestHandler

    @Inject
    lateinit var mobileShopSession: MobileShopSession

    @Inject
    lateinit var networkTimeUtils: NetworkTimeUtilsImpl

    @Inject
    lateinit var productPresetRepository: ProductPresetRepository

    @Inject
    lateinit var productPresetsRequestHandler: ProductPresetsRequestHandler

    @Inject
    lateinit var productRequestHandler: ProductRequestHandler

    @Inject
    lateinit var productRepository: ProductRepository

    @Inject
    lateinit var semesterRepository: SemesterRepository

    @Inject
    lateinit var sharedPrefs: SharedPrefsWrapper

    @Inject
    lateinit var tConnectRepository: TConnectRepository


    /**
     * Semesters, holidays and connect servers are always cleared first. So a null list in the
     * manifest leaves that table empty rather than keeping old rows. Each semester is stored
     * paired with its map key.
     */
    suspend fun storeManifest(manifest: ManifestResponseDto) {
        semesterRepository.deleteAll()
        manifest.semester?.forEach { (key, value) ->
            semesterRepository.insertAllDto(value.map { semester -> key to semester })
        }

        holidayRepository.deleteAll()
        manifest.holidays?.let { holidayRepository.insertAllDto(it) }

        val mapped = manifest.htaccessStorage?.flatMap { entry ->
            entry.protocolPortMap?.map {
                // An entry yields one row per protocol/port pair. Example: an entry whose map
                // holds two protocols gives two rows with the same host, realm and credentials. An
                // entry with no map contributes nothing.
                SimpleHtaccessStorageEntry(
                    host = entry.host,
                    realm = entry.realm,
                    username = entry.username,
                    password = entry.password,
                    protocol = it.key,
                    port = it.value,
                )
            }.orEmpty()
        }
        // the stored htaccess entries are only replaced if the manifest contains any
        if (mapped != null) {
            // The stored entries are kept only when htaccessStorage itself is null. A present but
            // empty list, or one whose entries all lack a port map, clears the table and inserts
            // nothing.
            htaccessRepository.deleteAll()
            htaccessRepository.insertAll(mapped)
        }

        tConnectRepository.deleteAll()
        manifest.tickeosConnectServers?.let { tConnectRepository.insertAllDto(it) }


        // The anonymous type is written only when present, so a missing value keeps the previous
        // preference. The account deletion flag is written on every call.
        manifest.anonymousType
            ?.let { sharedPrefs.putStringPreference(MobileShopPrefKey.ANONYMOUS_TYPE, it) }

        sharedPrefs.putBooleanPreference(
            MobileShopPrefKey.ACCOUNT_DELETION_POSSIBLE,
            manifest.accountDeletionEnabled
        )
    }


    /**
     * Authenticated sessions that need dynamic content use the full product call. All others use
     * the static call with htaccessBase64, so doWork must have set that field first. Any Throwable
     * is logged and swallowed. PRODUCT_HASH then keeps its old value, and the next sync with the
     * same manifest hash downloads again.
     */
    suspend fun downloadProducts(productHash: String) {
        try {
            val response = when (
                mobileShopSession.isRegisteredAndAuthenticated() &&
                        mobileShopSession.isDynamicContentRequired()
            ) {
                true -> productRequestHandler.getAllProducts()
                false -> productRequestHandler.getAllProductsStatic(
                    ProductStaticRequestDto(htaccessBase64)
                )
            }

            storeProducts(response.result, productHash)
        } catch (e: Throwable) {
            LogCat.stackTrace(TAG, e)
        }
    }

    private fun storeCategoriesTree(productEndpointResponse: ProductResponseDto) {
        sharedPrefs.putStringPreference(
            MobileShopPrefKey.CATEGORIES_TREE,
            json.encodeToString(productEndpointResponse.categoryTree)
        )
    }

    /**
     * The hash is written last, so it only advances after the products, the category tree and any
     * top-seller calculation have completed. A failure in between leaves the old hash and forces a
     * new download.
     */
    private suspend fun storeProducts(
        productEndpointResponse: ProductResponseDto,
        productHash: String
    ) {
        productRepository.replaceAllDto(productEndpointResponse.products)
        storeCategoriesTree(productEndpointResponse)
        if (BackendManager.getActiveBackend().hasFeaturePersonalTopseller()) {
            PersonalTopSellerCalculationHelper.calculatePersonalTopSeller(applicationContext)
        }
        sharedPrefs.putStringPreference(MobileShopPrefKey.PRODUCT_HASH, productHash)
    }

    /**
     * A hash never stored reads as an empty string, so it differs from any non-empty manifest hash
     * and triggers a download.
     */
    fun isProductUpdateRequired(productHash: String): Boolean {
        return sharedPrefs.getStringPreference(MobileShopPrefKey.PRODUCT_HASH, "") != productHash
    }

    fun isProductPresetUpdateRequired(productPresetsHash: String): Boolean {
        return sharedPrefs.getStringPreference(
            MobileShopPrefKey.PRODUCT_PRESETS_HASH,
            ""
        ) != productPresetsHash
    }

    fun isMessagesUpdateRequired(messagesHash: String): Boolean {
        return sharedPrefs.getStringPreference(MobileShopPrefKey.MESSAGES_HASH, "") != messagesHash
    }


    /**
     * Unlike the products download, this method has no catch. A failure propagates to doWork,
     * skips the messages step and the sync date, and ends the run as failure. Each map key becomes
     * the preset identifier, and the whole preset table is replaced before the hash is saved.
     */
    suspend fun downloadProductPresets(productPresetsHash: String) {
        val productPresetsEndpointResponse = productPresetsRequestHandler.getProductPresets()
        val response = productPresetsEndpointResponse.result
        val productPresetsList = ArrayList<ProductPreset>()
        for ((identifier, respProductDto) in response) {
            val productPreset = ProductPreset()
            productPreset.identifier = identifier
            productPreset.cartProduct = CartProduct.fromProductPresetResponseDto(
                respProductDto
            )
            productPresetsList.add(productPreset)
        }
        productPresetRepository.deleteAll()
        productPresetRepository.insertAll(productPresetsList)
        sharedPrefs.putStringPreference(MobileShopPrefKey.PRODUCT_PRESETS_HASH, productPresetsHash)
    }

    /**
     * Only the four caught exception types become a FAILED progress value. Any other exception
     * propagates to doWork and fails the whole run. The port falls back to 443 when the active
     * backend has none.
     */
    suspend fun downloadAndStoreMessages(messagesHash: String) {
        try {
            val response = messagesRequestHandler.getMessagesStatic(
                MessagesRequestDto(
                    htaccessHeaderUseCase.getBase64Token(
                        BackendManager.getActiveBackend().protocol,
                        BackendManager.getActiveBackend().port?.get() ?: 443,
                        BackendManager.getActiveBackend().host
                    ).second
                )
            )
            // The hash is saved only after the messages are stored, so a failed download leaves it
            // unchanged and the next sync retries.
            messagesRepository.replaceAndUpsertDto(response.result.items)
            sharedPrefs.putStringPreference(MobileShopPrefKey.MESSAGES_HASH, messagesHash)
            setProgress(Data.Builder().put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_SUCCESSFUL).build())
        } catch (e: HttpResponseStatusException) {
            LogCat.stackTrace(TAG, e)
            setProgress(Data.Builder().put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_FAILED).build())
        } catch (e: InvalidSignatureException) {
            LogCat.stackTrace(TAG, e)
            setProgress(Data.Builder().put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_FAILED).build())
        } catch (e: IOException) {
            LogCat.stackTrace(TAG, e)
            setProgress(Data.Builder().put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_FAILED).build())
        } catch (e: AuthRequiredException) {
            LogCat.stackTrace(TAG, e)
            setProgress(Data.Builder().put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_FAILED).build())
        }
    }

    /**
     * Injection must come first, since every later step uses the injected fields. The body then
     * runs on the IO dispatcher from CoDispatchers.
     */
    override suspend fun doWork(): Result {
        MainComponentLocator.getMainComponent(applicationContext).inject(this)

        return withContext(coDispatchers.io) {
            // This value is only passed to loginWithStoredIdentity.
            val token = ""
            try {
                val manifestEndpointResponse = manifestRequestHandler.getManifest()
                val mResult = manifestEndpointResponse.result

                //Storing the manifest
                storeManifest(mResult)
                // Taken once the manifest, which brings the htaccess logins, is stored. The port
                // falls back to 443 when the active backend has none. Only the second element
                // of the returned pair is kept.
                htaccessBase64 = htaccessHeaderUseCase.getBase64Token(
                    BackendManager.getActiveBackend().protocol,
                    BackendManager.getActiveBackend().port?.get() ?: 443,
                    BackendManager.getActiveBackend().host
                ).second
                //Download products
                if (mobileShopSession.isDynamicContentRequired() && (
                            // if logged in before and relogin failed, skip fetching the products
                            mobileShopSession.isRegisteredAndAuthenticated() &&
                                    !mobileShopSession.loginWithStoredIdentity(token)
                            )) {
                } else if (isProductUpdateRequired(mResult.productHash)) {
                    // The product download is skipped only when dynamic content is required, the
                    // session is authenticated, and the stored-identity login returns false. The
                    // login is attempted only when the first two hold. Example: dynamic content
                    // required but not authenticated short-circuits the check, so the static
                    // download runs if the hash changed.
                    downloadProducts(mResult.productHash)
                }
                //Download Product Presets
                if (isProductPresetUpdateRequired(mResult.productPresetsHash)) {
                    downloadProductPresets(mResult.productPresetsHash)
                }
                //Download Messages
                if (isMessagesUpdateRequired(mResult.messagesHash)) {
                    downloadAndStoreMessages(mResult.messagesHash)
                }

                // This progress write replaces any earlier progress data, such as the messages
                // code, so observers see the resource UUID together with
                // RESULT_RESOURCE_SERVICE_STARTED.
                if (mResult.audioServiceUsp != null) {
                    setProgress(
                        Data.Builder()
                            .put(KEY_RESOURCE_SERVICE_UUID, mResult.audioServiceUsp)
                            .put(KEY_PROGRESS, RESULT_RESOURCE_SERVICE_STARTED)
                            .build()
                    )
                }

                // The sync date is recorded only on this path, and scheduleWork's cache window
                // relies on it. Success is reported even if downloadProducts swallowed an error or
                // the messages download set FAILED progress.
                ServiceUtils.setLastManifestSyncDate(applicationContext)
                LogCat.d(TAG, "Manifest sync finished")
                Result.success(
                    Data.Builder()
                        .put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_SUCCESSFUL)
                        .build()
                )
            } catch (e: Throwable) {
                // Every failure ends as failure without a retry.
                LogCat.stackTrace(TAG, e)
                // The sync date is not recorded here, so the next scheduleWork call is not held
                // back by the cache window.
                Result.failure(
                    Data.Builder()
                        .put(KEY_PROGRESS, RESULT_MESSAGE_DOWNLOAD_FAILED)
                        .build()
                )
            }
        }
    }

}
