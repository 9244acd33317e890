/*
 * Host-app facade over the shop: it configures backends, screen animation, drawer and tab bar,
 * keeps the listener sets the shop notifies, schedules sync work through WorkManager, opens shop
 * screens via TickeosActivity.start, and reaches the shop's services through the main component.
 * Long-running calls launch in the component's coroutine scope and hand results to callbacks on
 * the main dispatcher. init must run before the rest, since it sets up internals, registers ticket
 * rendering and, for a signed-in customer, starts a ticket sync. syncTickets keeps the latest sync
 * job in ticketSync so getTickets can wait on it before reading stored tickets.
 */
package de.rendavia.mticket

import android.app.Activity
import android.content.Context
import de.rendavia.mobility.core.ComponentRegistry
import de.rendavia.mobility.ticket.ui.TicketRenderingComponent
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.fragment.product.ProductFragment
import de.rendavia.mticket.fragment.login.LoginFragment
import de.rendavia.mticket.options.InfoOptionFragment
import de.rendavia.mticket.helper.ResourceUtils
import de.rendavia.mticket.internal.TickeosLibraryInternal
import androidx.work.WorkManager
import androidx.work.await
import de.rendavia.mticket.productdata.SimpleProductData
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import de.rendavia.mticket.services.sync.tickets.TicketDownloadWorker
import de.rendavia.mticket.services.sync.tickets.TicketSyncWorker
import de.rendavia.mticket.session.MobileShopAuthType
import de.rendavia.mticket.session.MobileShopSession
import com.google.gson.JsonParser
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment
import de.rendavia.mticket.model.storage.StorageItem
import de.rendavia.mticket.model.storage.StorageValidatorException
import de.rendavia.mticket.peer.storage.DeleteStorageCallback
import de.rendavia.mticket.peer.storage.SaveStorageCallback
import de.rendavia.mticket.request.BaseHttpResponse
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ticket shop as the host app uses it.
 */
object TickeosLibrary {

    /**
     * Copy-on-write sets: iteration works on a snapshot, so listeners may be added or removed
     * while others are being told, and adding the same listener twice keeps one entry.
     */
    internal val purchaseEventListeners = CopyOnWriteArraySet<TickeosLibraryPurchaseEventListener>()

    private val loginEventListeners = CopyOnWriteArraySet<TickeosLibraryLoginEventListener>()

    internal val ticketDownloadEventListeners = CopyOnWriteArraySet<TickeosLibraryTicketDownloadEventListener>()

    /**
     * The last ticket sync scheduled, until its template download is scheduled.
     */
    @Volatile
    private var ticketSync: Job? = null

    /**
     * Hears the session sign in and out and tells every login event listener.
     */
    internal val loginEvents = object : TickeosLibraryLoginEventListener {
        // Each call fans out to every listener registered at that moment, on the thread the
        // session calls from.
        override fun onUserLoggedIn() = loginEventListeners.forEach { it.onUserLoggedIn() }

        override fun onUserLoggedOut() = loginEventListeners.forEach { it.onUserLoggedOut() }
    }

    /**
     * Whether the ticket shop's screens animate when they change.
     */
    internal var animationOnActivityChange = true
        private set

    /**
     * TickeosActivity reads this in onCreate, so a handler set later takes effect for activities
     * created afterwards.
     */
    internal var navigationDrawerHandler: TickeosLibraryNavigationDrawerHandler? = null
        private set

    internal var tabBarHandler: TickeosLibraryTabBarHandler? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        // Internal setup comes first, before the main component is looked up for rendering
        // registration and the session check.
        TickeosLibraryInternal.init(context)
        MainComponentLocator.getMainComponent(context).registerTicketRendering()
        if (session(context).isRegisteredAndAuthenticated()) {
            // Not forced, so a sync that ran within the last 15 minutes is not repeated on each
            // start.
            syncTickets(context, false)
        }
    }

    /**
     * Gives the backend named by key a display name and the secret (API key) its requests are
     * signed with.
     */
    @JvmStatic
    fun updateBackend(context: Context, key: String, name: String, secret: String) {
        // BackendManager throws IllegalArgumentException for an unknown key before the component
        // hears of a change.
        BackendManager.updateBackend(context, key, name, secret)
        MainComponentLocator.getMainComponent(context).onBackendChanged()
    }

    @JvmStatic
    fun setBackend(context: Context, key: String) {
        BackendManager.setActiveBackend(context, key)
        // The key is stored as active first; an unknown key throws and the component is not told.
        MainComponentLocator.getMainComponent(context).onBackendChanged()
    }

    /**
     * The signed-in customer's user name (for TICKeos Connect the one its server gave), or null.
     */
    @JvmStatic
    fun getUsername(context: Context): String? {
        val session = session(context)
        // The sign-in check comes first, so an anonymous or signed-out session gives null whatever
        // its auth type.
        return when {
            !session.isRegisteredAndAuthenticated() -> null
            session.authType == MobileShopAuthType.TCONNECT -> session.getTconnectUsername()
            else -> session.getUsername()
        }
    }

    /**
     * True while a registered customer is signed in (an anonymous customer is not).
     */
    @JvmStatic
    fun isUserLoggedIn(context: Context): Boolean = session(context).isRegisteredAndAuthenticated()

    @JvmStatic
    fun logoutCurrentUser(context: Context, callback: LogoutCallback) {
        session(context).logout(false, callback)
    }

    @JvmStatic
    fun addPurchaseEventListener(listener: TickeosLibraryPurchaseEventListener) {
        purchaseEventListeners.add(listener)
    }

    @JvmStatic
    fun addLoginEventListener(listener: TickeosLibraryLoginEventListener) {
        loginEventListeners.add(listener)
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    @JvmStatic
    fun removeLoginEventListener(listener: TickeosLibraryLoginEventListener) {
        loginEventListeners.remove(listener)
    }

    @JvmStatic
    fun addTicketDownloadEventListener(listener: TickeosLibraryTicketDownloadEventListener) {
        ticketDownloadEventListeners.add(listener)
    }

    @JvmStatic
    fun removeTicketDownloadEventListener(listener: TickeosLibraryTicketDownloadEventListener) {
        ticketDownloadEventListeners.remove(listener)
    }

    @JvmStatic
    fun setAnimationOnActivityChange(enabled: Boolean) {
        // TickeosActivity reads this in onCreate and finish; false suppresses both transitions.
        animationOnActivityChange = enabled
    }

    @JvmStatic
    fun setNavigationDrawerHandler(handler: TickeosLibraryNavigationDrawerHandler) {
        navigationDrawerHandler = handler
    }

    @JvmStatic
    fun setTabBarHandler(handler: TickeosLibraryTabBarHandler) {
        tabBarHandler = handler
    }

    /**
     * Schedules the sync of the manifest and the catalogue (ManifestSyncWorker), unless the last
     * one is younger than its cache time. The shop shows nothing of the sync, so a silent one is
     * the same as another.
     */
    @JvmStatic
    fun syncManifest(context: Context, silent: Boolean) {
        ManifestSyncWorker.scheduleWork(context, false, ResourceUtils.getAppLanguageISO(context.resources))
    }

    /**
     * Answers on the main thread whether the product preset the product data names
     * (tmsIdentifier) can be bought now from the stored catalogue; false when it names none or
     * the check fails.
     */
    @JvmStatic
    fun isProductPurchasable(productData: SimpleProductData, context: Context, callback: (Boolean) -> Unit) {
        val component = MainComponentLocator.getMainComponent(context)
        component.scope.launch {
            val purchasable = try {
                productData.tmsIdentifier
                    ?.let { component.productPresetMatcher().getProductPresetByIdentifier(it).isPurchasable } ?: false
            } catch (e: Exception) {
                LogCat.stackTrace(TAG, e)
                false
            }
            // The lookup runs in the component's scope; only the answer moves to the main
            // dispatcher, so the callback may touch views.
            withContext(component.coDispatchers.main) { callback(purchasable) }
        }
    }

    /**
     * Hands the stored tickets to the callback on the main thread, once a ticket sync that is
     * due (none ran in the last 15 minutes) or under way has ended.
     */
    @JvmStatic
    fun getTickets(context: Context, callback: GetTicketsCallback) {
        val component = MainComponentLocator.getMainComponent(context)
        // Called first so that a sync it launches is the job read into sync just below.
        syncTickets(context, false)
        // Captured now, not inside the coroutine, so the join waits for the job current at this
        // call; null when no sync was ever launched, and the tickets are then read at once.
        val sync = ticketSync
        component.scope.launch {
            // The job ends once the template download is scheduled, not once it has finished; a
            // job already done returns at once.
            sync?.join()
            val tickets = component.ticketMetaRepository.getAll()
            withContext(component.coDispatchers.main) { callback.onTicketsLoaded(tickets) }
        }
    }

    /**
     * Schedules the ticket sync (unless forced, only when none ran in the last 15 minutes) and,
     * once it has ended, the download of the templates the stored tickets lack.
     */
    internal fun syncTickets(context: Context, forceRefresh: Boolean) {
        val app = context.applicationContext
        // A null result means no sync was enqueued (none due and not forced); ticketSync then
        // keeps the previous job, which getTickets may still join.
        TicketSyncWorker.scheduleWork(app, forceRefresh) ?: return
        val workManager = WorkManager.getInstance(app)
        // Replaces any earlier job without cancelling it.
        ticketSync = MainComponentLocator.getMainComponent(app).scope.launch {
            // Asked after the enqueue on WorkManager's serial task executor, so the sync just
            // scheduled (or the one it kept) is among these.
            workManager.getWorkInfosForUniqueWork(TicketSyncWorker::class.java.name).await()
                .filterNot { it.state.isFinished }
                .forEach { info -> workManager.getWorkInfoByIdFlow(info.id).first { it == null || it.state.isFinished } }
            // Reached after every unfinished sync run has finished or its work info is gone (the
            // flow emits null).
            TicketDownloadWorker.scheduleWork(app, emptyList())
        }
    }

    /**
     * Opens the ticket screen on the stored ticket with this purchase id, of the active backend.
     */
    @JvmStatic
    fun showTicket(activity: Activity, purchaseId: String) {
        // The active backend's key scopes the lookup; getActiveBackend throws when the backends
        // were never loaded.
        ComponentRegistry.getComponent(activity, TicketRenderingComponent::class.java).showTicketUseCase
            .showTicket(activity, BackendManager.getActiveBackend().key, purchaseId)
    }

    /**
     * Fixed code, so every showProduct call returns 8425.
     */
    private const val SHOW_PRODUCT_REQUEST_CODE = 8425

    /**
     * Opens the shop on the product preset the product data names (tmsIdentifier), quantity times;
     * returns the request code it is started under, which the host app's purchase listener closes.
     */
    @JvmStatic
    fun showProduct(activity: Activity, productData: SimpleProductData, option: Boolean): Int =
        TickeosActivity.start(
            activity, ProductFragment::class.java,
            ProductFragment.presetArguments(productData.tmsIdentifier, productData.tmsQuantity), SHOW_PRODUCT_REQUEST_CODE
        )

    /** The request code of the login screen (its activity closes with RESULT_OK on a sign-in). */
    const val REQUEST_CODE_LOGIN = 4201

    /** The request code of the settings. */
    const val REQUEST_CODE_INFO = 4202

    /**
     * Opens without arguments and returns 4201, like the info and season-ticket screens below with
     * their own codes.
     */
    @JvmStatic
    fun showLoginScreen(activity: Activity, option: Boolean): Int =
        TickeosActivity.start(activity, LoginFragment::class.java, null, REQUEST_CODE_LOGIN)

    @JvmStatic
    fun showInfoScreen(activity: Activity, option: Boolean): Int =
        TickeosActivity.start(activity, InfoOptionFragment::class.java, null, REQUEST_CODE_INFO)

    @JvmStatic
    fun showSeasonTicketManagementScreen(activity: Activity, option: Boolean): Int =
        TickeosActivity.start(activity, SeasonTicketManagementFragment::class.java, null, REQUEST_CODE_SEASON_TICKET_MANAGEMENT)

    /**
     * Writes the entry (a JSON object) under type and key into the signed-in customer's storage on
     * the server, then tells the callback on the main thread.
     */
    @JvmStatic
    @Throws(StorageValidatorException::class)
    fun saveIntoCustomerStorage(context: Context, type: String?, key: String?, json: String?, callback: SaveStorageCallback<StorageItem>) {
        // Blank counts like null: a type or key of spaces is rejected before any work is launched.
        if (type.isNullOrBlank() || key.isNullOrBlank()) throw StorageValidatorException("No type or key: $type/$key")
        // Any parse failure counts as not an object, so null or malformed json is rejected as
        // well; this is what makes the json!! below hold.
        if (runCatching { !JsonParser.parseString(json).isJsonObject }.getOrDefault(true)) {
            throw StorageValidatorException("Not a JSON object: $json")
        }
        val component = MainComponentLocator.getMainComponent(context)
        component.scope.launch {
            // runCatching keeps the failure so the callback hears of it on the main thread instead
            // of it escaping into the scope.
            val saved = runCatching { component.storageRepository.save(type, key, json!!) }
            withContext(component.coDispatchers.main) {
                // On failure the error is wrapped in BaseHttpResponse to read a status; the first
                // argument of onRejected is always null.
                saved.onSuccess { callback.onSaved() }
                    .onFailure { callback.onRejected(null, BaseHttpResponse(it).httpResponseStatus, it.message) }
            }
        }
    }

    /**
     * Deletes the entry under type and key from the signed-in customer's storage on the server,
     * then tells the callback on the main thread.
     */
    @JvmStatic
    fun deleteFromCustomerStorage(context: Context, type: String, key: String, callback: DeleteStorageCallback) {
        val component = MainComponentLocator.getMainComponent(context)
        component.scope.launch {
            val deleted = runCatching { component.storageRepository.delete(type, key) }
            withContext(component.coDispatchers.main) {
                // onDeleted receives the repository's result unchanged; an error passes only a
                // status, without its message.
                deleted.onSuccess { callback.onDeleted(it) }
                    .onFailure { callback.onError(BaseHttpResponse(it).httpResponseStatus) }
            }
        }
    }

    /**
     * Looks the component up on every call rather than keeping the session.
     */
    private fun session(context: Context): MobileShopSession =
        MainComponentLocator.getMainComponent(context).session

    private const val TAG = "TickeosLibrary"

    /** The request code of the season-ticket management (the sources give none). */
    private const val REQUEST_CODE_SEASON_TICKET_MANAGEMENT = 4203
}
