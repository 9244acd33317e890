package de.rendavia.mticket.di.product

import android.content.Context
import android.os.Build
import de.rendavia.mobileservice.component.NetworkConfiguration
import de.rendavia.mobileservice.component.UserAgentConfiguration
import de.rendavia.mobileservice.core.MobileServiceKtorClient
import de.rendavia.mobileservice.login.LoginRequestHandler
import de.rendavia.mobileservice.login.LoginRequestHandlerImpl
import de.rendavia.mobileservice.tconnect.TConnectRequestHandler
import de.rendavia.mobileservice.tconnect.TConnectRequestHandlerImpl
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository
import de.rendavia.mticket.common.NetworkTimeUtils
import de.rendavia.mticket.common.NetworkTimeUtilsImpl
import de.rendavia.mticket.helper.DeviceId
import de.rendavia.mticket.network.AuthProviderImpl
import de.rendavia.mticket.session.LoginHelper
import de.rendavia.mticket.session.LogoutHelper
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.session.MobileShopSession_Factory
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * The ticket shop's objects, each made once for the application: the session, its storage and
 * clock, the mobile-service client (for the active backend) and its request handlers.
 */
class MainComponent(val context: Context) {

    private val coDispatchers = CoDispatchers()

    private val scope = CoroutineScope(SupervisorJob() + coDispatchers.io)

    private val sharedPrefsWrapper = SharedPrefsWrapper(context)

    private val networkTimeUtilsImpl = NetworkTimeUtilsImpl()

    val networkTimeUtils: NetworkTimeUtils = networkTimeUtilsImpl

    private val json = Json { ignoreUnknownKeys = true }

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

    private val loginRequestHandler: LoginRequestHandler by lazy { LoginRequestHandlerImpl(mobileServiceClient) }

    private val tConnectRequestHandler: TConnectRequestHandler by lazy { TConnectRequestHandlerImpl(mobileServiceClient) }

    val session: MobileShopSession = MobileShopSession_Factory.create(
        { context },
        { sharedPrefsWrapper },
        { loginRequestHandler },
        { tConnectRequestHandler },
        { LogoutHelper() },
        { LoginHelper() },
        { networkTimeUtilsImpl },
        { coDispatchers },
        { scope },
        { QuickCheckoutPaymentRepository(sharedPrefsWrapper) }
    ).get()

    /**
     * Points the client at the active backend as it is now.
     */
    fun onBackendChanged() {
        if (clientDelegate.isInitialized()) {
            mobileServiceClient.recreate(networkConfiguration())
        }
    }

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
}
