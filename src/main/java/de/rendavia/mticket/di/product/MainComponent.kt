/*
 * Builds and holds the ticket shop's object graph by hand, once per application. Storage,
 * repositories and request handlers are created lazily on first use. All request handlers share
 * one mobile-service client built for whichever backend is active at that moment, and
 * onBackendChanged repoints that client without replacing it. Workers, fragments and helpers don't
 * build their dependencies; they call the matching inject overload, which assigns shared instances
 * to their fields. Screens get view models through one factory over a class-to-provider map that
 * the init blocks fill while the instance is constructed.
 */
package de.rendavia.mticket.di.product

import android.content.Context
import android.os.Build
import de.rendavia.mobileservice.buy.BuyRequestHandler
import de.rendavia.mobileservice.buy.BuyRequestHandlerImpl
import de.rendavia.mobileservice.cartPrice.CartPriceRequestHandler
import de.rendavia.mobileservice.cartPrice.CartPriceRequestHandlerImpl
import de.rendavia.mobileservice.component.NetworkConfiguration
import de.rendavia.mobileservice.component.UserAgentConfiguration
import de.rendavia.mobileservice.core.MobileServiceKtorClient
import de.rendavia.mobileservice.log.LogRequestHandler
import de.rendavia.mobileservice.log.LogRequestHandlerImpl
import de.rendavia.mobileservice.login.LoginRequestHandler
import de.rendavia.mobileservice.login.LoginRequestHandlerImpl
import de.rendavia.mobileservice.sync.SyncRequestHandler
import de.rendavia.mobileservice.sync.SyncRequestHandlerImpl
import de.rendavia.mobileservice.tconnect.TConnectRequestHandler
import de.rendavia.mobileservice.tconnect.TConnectRequestHandlerImpl
import de.rendavia.mobileservice.ticket.TicketRequestHandler
import de.rendavia.mobileservice.ticket.TicketRequestHandlerImpl
import de.rendavia.mobility.core.ComponentRegistry
import de.rendavia.mobility.ticket.ui.DaggerTicketRenderingComponent
import de.rendavia.mobility.ticket.ui.TicketRenderingComponent
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository
import de.rendavia.mticket.common.LogMessageRepository
import de.rendavia.mticket.common.LogMessageRepositoryImpl
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.common.NetworkTimeUtilsImpl
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.helper.DeviceId
import de.rendavia.mticket.network.AuthProviderImpl
import de.rendavia.mticket.peer.LogMessageDao
import de.rendavia.mticket.peer.ticket.TicketMetaRepository
import de.rendavia.mticket.peer.ticket.TicketRepository
import de.rendavia.mticket.peer.ticket.TicketStorageHelper
import de.rendavia.mticket.peer.trip.TripRepository
import de.rendavia.mticket.services.log.LogWorker
import de.rendavia.mticket.services.resources.ResourceDownloadUseCase
import de.rendavia.mticket.services.sync.tickets.TicketDownloadStateReceiver
import de.rendavia.mticket.services.sync.tickets.TicketDownloadWorker
import de.rendavia.mticket.services.sync.tickets.TicketSyncWorker
import de.rendavia.mticket.session.LoginHelper
import de.rendavia.mticket.session.LogoutHelper
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.session.MobileShopSession_Factory
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper
import de.rendavia.mticket.ticketview.SecuredEntitlementUseCase
import de.rendavia.mticket.ticketview.StoredTicketUseCases
import de.rendavia.mticket.utils.CoDispatchers
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory
import de.rendavia.mobileservice.customer.CustomerRequestHandler
import de.rendavia.mobileservice.customer.CustomerRequestHandlerImpl
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserViewModel
import de.rendavia.mticket.options.InfoOptionViewModel
import de.rendavia.mticket.options.items.CustomerOptionItemHelper
import androidx.lifecycle.ViewModel
import javax.inject.Provider
import de.rendavia.mobileservice.core.staticrequest.StaticRequestHandler
import de.rendavia.mobileservice.manifest.ManifestRequestHandler
import de.rendavia.mobileservice.manifest.ManifestRequestHandlerImpl
import de.rendavia.mobileservice.messages.MessagesRequestHandler
import de.rendavia.mobileservice.messages.MessagesRequestHandlerImpl
import de.rendavia.mobileservice.product.ProductRequestHandler
import de.rendavia.mobileservice.product.ProductRequestHandlerImpl
import de.rendavia.mobileservice.productPresets.ProductPresetsRequestHandler
import de.rendavia.mobileservice.productPresets.ProductPresetsRequestHandlerImpl
import de.rendavia.mticket.TickeosLibraryProductPresetMatcher
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.buyticket.product.ProductPresetRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.buyticket.semester.SemesterRepository
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.messages.MessageRepository
import de.rendavia.mticket.model.manifest.HtaccessHeaderUseCaseImpl
import de.rendavia.mticket.model.manifest.HtaccessRepository
import de.rendavia.mticket.peer.manifest.HolidayRepository
import de.rendavia.mticket.peer.storage.StorageRepository
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import de.rendavia.mobileservice.storage.CustomerStorageRequestHandlerImpl
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketListFragment
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketListFragment_MembersInjector
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketListViewModel
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketListViewModel_Factory
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment_MembersInjector
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementViewModel
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementViewModel_Factory
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketRepositoryImpl_Factory
import de.rendavia.mticket.model.product.ProductDescriptionAssembler
import de.rendavia.mticket.peer.product.StorableProductRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * The ticket shop's objects, each made once for the application: the session, its storage and
 * clock, the mobile-service client (for the active backend) and its request handlers.
 */
class MainComponent(val context: Context) {

    internal val coDispatchers = CoDispatchers()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and its other
     * children. Work launched here runs on the io dispatcher unless it picks another. Nothing here
     * cancels the scope, so it lives as long as this component.
     */
    internal val scope = CoroutineScope(SupervisorJob() + coDispatchers.io)

    /**
     * One wrapper is shared by the session, the quick-checkout repository and the manifest sync
     * worker.
     */
    private val sharedPrefsWrapper = SharedPrefsWrapper(context)

    /**
     * The client, session, log and manifest workers and ticket rendering are handed the
     * implementation itself, while other users get the NetworkTimeUtils view. Both are the same
     * object, so everyone reads one clock.
     */
    private val networkTimeUtilsImpl = NetworkTimeUtilsImpl()

    val networkTimeUtils: NetworkTimeUtils = networkTimeUtilsImpl

    /**
     * ignoreUnknownKeys lets decoding accept JSON with fields the DTOs don't declare instead of
     * throwing. The same Json serves the client, the product repositories, the static handler and
     * the manifest worker.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The lazy itself is kept so that onBackendChanged can ask isInitialized without building a
     * client. Time and language tag are passed as functions, so they are read whenever the client
     * calls them. AuthProviderImpl receives session when this block first runs, which must be
     * after session below has been assigned.
     */
    private val clientDelegate = lazy {
        MobileServiceKtorClient(
            networkConfiguration(),
            { networkTimeUtilsImpl.getNetworkTimeInstant() },
            { Locale.getDefault().toLanguageTag() },
            AuthProviderImpl(session),
            json
        )
    }
    private val mobileServiceClient by clientDelegate

    /**
     * Each handler is made on first use over the one shared client, so making any of them also
     * builds the client for the backend active at that moment.
     */
    private val loginRequestHandler: LoginRequestHandler by lazy { LoginRequestHandlerImpl(mobileServiceClient) }

    private val tConnectRequestHandler: TConnectRequestHandler by lazy { TConnectRequestHandlerImpl(mobileServiceClient) }

    private val syncRequestHandler: SyncRequestHandler by lazy { SyncRequestHandlerImpl(mobileServiceClient) }

    private val ticketRequestHandler: TicketRequestHandler by lazy { TicketRequestHandlerImpl(mobileServiceClient) }

    private val logRequestHandler: LogRequestHandler by lazy { LogRequestHandlerImpl(mobileServiceClient) }

    /**
     * One database helper is shared by the ticket, ticket meta, credit, trip and log repositories,
     * and it is made on first use of any of them.
     */
    private val database by lazy { MobileShopDatabase(context) }

    val ticketMetaRepository by lazy { TicketMetaRepository(database) }

    val ticketRepository by lazy { TicketRepository(database) }

    private val creditRepository by lazy { CreditRepository(database) }

    private val tripRepository by lazy { TripRepository(database) }

    private val logMessageRepository: LogMessageRepository by lazy { LogMessageRepositoryImpl(LogMessageDao(database)) }

    /**
     * One storage helper is shared by the ticket sync and ticket download workers, over the same
     * repositories, scope and dispatchers as the rest.
     */
    private val ticketStorageHelper by lazy {
        TicketStorageHelper(context, ticketRepository, ticketMetaRepository, logMessageRepository, scope, coDispatchers)
    }

    private val ticketDownloadStateReceiver by lazy { TicketDownloadStateReceiver(scope, coDispatchers) }

    /**
     * The session is built when the component is, through its generated factory. Every dependency
     * is passed as a lambda, so the handlers and repositories behind them are created only when
     * the session asks for them. Each call of the logout, login and quick-checkout lambdas makes a
     * new instance.
     */
    val session: MobileShopSession = MobileShopSession_Factory.create(
        { context },
        { sharedPrefsWrapper },
        { loginRequestHandler },
        { tConnectRequestHandler },
        { LogoutHelper(context, ticketMetaRepository, ticketRepository, creditRepository, tripRepository) },
        { LoginHelper(context) },
        { networkTimeUtilsImpl },
        { coDispatchers },
        { scope },
        { QuickCheckoutPaymentRepository(sharedPrefsWrapper) }
    ).get()

    /**
     * The shop screens' view models by class; each part of the shop adds its own in an `init`
     * block below this one.
     */
    private val viewModelProviders = mutableMapOf<Class<out ViewModel>, Provider<out ViewModel>>()

    val viewModelFactory = MobileShopViewModelFactory(viewModelProviders)

    /**
     * Workers are not created by this component, so each one hands itself in to have its fields
     * set; a field added to a worker stays unset unless it is assigned here. The resource download
     * use case is new per injection, while the other values are shared.
     */
    fun inject(worker: TicketSyncWorker) {
        worker.creditRepository = creditRepository
        worker.mNetworkTimeUtils = networkTimeUtils
        worker.mobileShopSession = session
        worker.resourceDownloadUseCase = ResourceDownloadUseCase(mobileServiceClient)
        worker.syncRequestHandler = syncRequestHandler
        worker.ticketMetaRepository = ticketMetaRepository
        worker.ticketRepository = ticketRepository
        worker.ticketRequestHandler = ticketRequestHandler
        worker.ticketStorageHelper = ticketStorageHelper
        worker.tripRepository = tripRepository
    }

    /**
     * The download worker gets the same repositories, storage helper and ticket handler as the
     * sync worker, plus the shared download state receiver.
     */
    fun inject(worker: TicketDownloadWorker) {
        worker.coDispatchers = coDispatchers
        worker.mobileShopSession = session
        worker.networkTimeUtils = networkTimeUtils
        worker.ticketDownloadStateReceiver = ticketDownloadStateReceiver
        worker.ticketMetaRepository = ticketMetaRepository
        worker.ticketRepository = ticketRepository
        worker.ticketRequestHandler = ticketRequestHandler
        worker.ticketStorageHelper = ticketStorageHelper
    }

    /**
     * Unlike the ticket workers, the log worker is handed the clock implementation rather than the
     * NetworkTimeUtils view; both are the same object.
     */
    fun inject(worker: LogWorker) {
        worker.logMessageRepository = logMessageRepository
        worker.logRequestHandler = logRequestHandler
        worker.networkTimeUtils = networkTimeUtilsImpl
    }

    /**
     * Points the client at the active backend as it is now.
     */
    fun onBackendChanged() {
        // If nothing has built the client yet, there is nothing to repoint, because it will read
        // the active backend when it is first built. Otherwise the existing client, already held
        // by every handler, gets a configuration read now.
        if (clientDelegate.isInitialized()) {
            mobileServiceClient.recreate(networkConfiguration())
        }
        // Ticket rendering is registered again either way, so that its component carries the new
        // backend's time zone.
        registerTicketRendering()
    }

    /**
     * Hands the ticket screen its component: the stored tickets, secured as the active backend
     * does, by this clock and in the active backend's time zone.
     */
    fun registerTicketRendering() {
        // Each call builds a new rendering component from the backend active at that moment. A
        // later backend change shows only if this runs again, as onBackendChanged makes it do.
        ComponentRegistry.register(
            TicketRenderingComponent::class.java,
            DaggerTicketRenderingComponent.factory().create(
                context,
                networkTimeUtilsImpl,
                BackendManager.getActiveBackend().timeZone.toZoneId(),
                StoredTicketUseCases(ticketRepository),
                SecuredEntitlementUseCase(context)
            )
        )
    }

    /**
     * This is read fresh from the active backend on every call. A backend with no port gets 443.
     * The app version is the package's versionName, or an empty string when there is none, and the
     * user agent carries the backend's name, that version and the Android release.
     */
    private fun networkConfiguration(): NetworkConfiguration {
        val backend = BackendManager.getActiveBackend()
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return NetworkConfiguration(
            apiKey = backend.getAPIKey(),
            host = backend.host,
            port = backend.port?.get() ?: 443,
            userAgentConfiguration = UserAgentConfiguration(backend.name, appVersion, Build.VERSION.RELEASE),
            deviceIdentifier = DeviceId.getHashedDeviceId(context)
        )
    }

    // The catalogue: its storage, the request handlers of the manifest sync, and the matcher.

    private val catalogueDatabase by lazy { CatalogueDatabase(context) }

    /**
     * The catalogue repositories share one helper over the catalogue database, which is separate
     * from the shop database, and each is made on first use.
     */
    val productRepository by lazy { ProductRepository(catalogueDatabase, json) }

    val productPresetRepository by lazy { ProductPresetRepository(catalogueDatabase) }

    val tConnectRepository by lazy { TConnectRepository(catalogueDatabase) }

    private val semesterRepository by lazy { SemesterRepository(catalogueDatabase) }

    private val holidayRepository by lazy { HolidayRepository(catalogueDatabase) }

    private val htaccessRepository by lazy { HtaccessRepository(catalogueDatabase) }

    private val messageRepository by lazy { MessageRepository(catalogueDatabase) }

    private val favoriteRepository by lazy { FavoriteRepository() }

    /**
     * The customer storage repository runs over its own handler on the shared client, and both the
     * manifest worker and the season ticket screens use it.
     */
    internal val storageRepository by lazy { StorageRepository(CustomerStorageRequestHandlerImpl(mobileServiceClient)) }

    /**
     * One static request handler is shared by the manifest, product and messages handlers.
     */
    private val staticRequestHandler by lazy { StaticRequestHandler(mobileServiceClient, json) }

    private val manifestRequestHandler: ManifestRequestHandler by lazy {
        ManifestRequestHandlerImpl(mobileServiceClient, staticRequestHandler)
    }

    private val productRequestHandler: ProductRequestHandler by lazy {
        ProductRequestHandlerImpl(mobileServiceClient, staticRequestHandler)
    }

    private val productPresetsRequestHandler: ProductPresetsRequestHandler by lazy {
        ProductPresetsRequestHandlerImpl(mobileServiceClient)
    }

    private val messagesRequestHandler: MessagesRequestHandler by lazy { MessagesRequestHandlerImpl(staticRequestHandler) }

    // The shop's screens: the price of a cart and its purchase.

    val cartPriceRequestHandler: CartPriceRequestHandler by lazy { CartPriceRequestHandlerImpl(mobileServiceClient) }

    val buyRequestHandler: BuyRequestHandler by lazy { BuyRequestHandlerImpl(mobileServiceClient) }

    /**
     * The manifest worker gets every catalogue repository and request handler, along with the
     * shared preferences and Json. Its htaccess header use case is made new on each injection,
     * over the shared htaccess repository.
     */
    fun inject(worker: ManifestSyncWorker) {
        worker.coDispatchers = coDispatchers
        worker.customerStorageRepository = storageRepository
        worker.favoriteRepository = favoriteRepository
        worker.holidayRepository = holidayRepository
        worker.htaccessHeaderUseCase = HtaccessHeaderUseCaseImpl(htaccessRepository)
        worker.htaccessRepository = htaccessRepository
        worker.json = json
        worker.manifestRequestHandler = manifestRequestHandler
        worker.messagesRepository = messageRepository
        worker.messagesRequestHandler = messagesRequestHandler
        worker.mobileShopSession = session
        worker.networkTimeUtils = networkTimeUtilsImpl
        worker.productPresetRepository = productPresetRepository
        worker.productPresetsRequestHandler = productPresetsRequestHandler
        worker.productRequestHandler = productRequestHandler
        worker.productRepository = productRepository
        worker.semesterRepository = semesterRepository
        worker.sharedPrefs = sharedPrefsWrapper
        worker.tConnectRepository = tConnectRepository
    }

    /**
     * A matcher for the active backend (with its ticket security provider, if it has one).
     */
    fun productPresetMatcher() = TickeosLibraryProductPresetMatcher(
        productRepository,
        productPresetRepository,
        networkTimeUtils,
        BackendManager.getActiveBackend().getTicketSecurityProvider(context)
    )

    // The account screens: login, TICKeos Connect, settings and customer data.

    val customerRequestHandler: CustomerRequestHandler by lazy { CustomerRequestHandlerImpl(mobileServiceClient) }

    /**
     * Kotlin runs initializers and init blocks in the order they are written, so this block must
     * stay below viewModelProviders, which would not yet exist above it. Each Provider makes a new
     * view model every time it is asked.
     */
    init {
        viewModelProviders[TConnectBrowserViewModel::class.java] = Provider { TConnectBrowserViewModel(tConnectRepository, session) }
        viewModelProviders[InfoOptionViewModel::class.java] = Provider { InfoOptionViewModel() }
    }

    /**
     * The fragment is given the shared factory, not a view model.
     */
    fun inject(fragment: TConnectBrowserFragment) {
        fragment.viewModelFactoryProvider = viewModelFactory
    }

    /**
     * The helper gets the component-wide session, TConnect repository, dispatchers and scope.
     */
    fun inject(helper: CustomerOptionItemHelper) {
        helper.mobileShopSession = session
        helper.tConnectRepository = tConnectRepository
        helper.coDispatchers = coDispatchers
        helper.scope = scope
    }

    // The season tickets: their screens' view models over the customer storage and the catalogue.

    private val storableProductRepository by lazy { StorableProductRepository(catalogueDatabase, json) }

    init {
        // The generated factories take lambdas, so the repositories behind them, including the
        // storage repository and with it the client, are created only when a view model is made,
        // not during construction.
        val seasonTicketRepository = SeasonTicketRepositoryImpl_Factory.create({ coDispatchers }, { storageRepository })
        viewModelProviders[SeasonTicketManagementViewModel::class.java] = SeasonTicketManagementViewModel_Factory.create(
            { seasonTicketRepository.get() }, { productRepository }, { storableProductRepository }, { ProductDescriptionAssembler() }, { coDispatchers }
        )
        viewModelProviders[SeasonTicketListViewModel::class.java] =
            SeasonTicketListViewModel_Factory.create({ storableProductRepository }, { networkTimeUtils })
    }

    /**
     * These fragments are filled by their generated members injectors, which receive the shared
     * factory through a provider.
     */
    fun inject(fragment: SeasonTicketManagementFragment) =
        SeasonTicketManagementFragment_MembersInjector.create { viewModelFactory }.injectMembers(fragment)

    fun inject(fragment: SeasonTicketListFragment) =
        SeasonTicketListFragment_MembersInjector.create { viewModelFactory }.injectMembers(fragment)
}
