/*
 * Keeps the shop's login session in shared preferences and reports on it both as one-off reads and
 * as flows. A user is signed in by a username login whose authorization list is stored as JSON, by
 * a TConnect authorize call that stores an access token and name fields, or by being marked
 * anonymous. The stored auth type picks which of these decides whether the session counts as
 * authenticated. Reading that type checks it against the active backend's features and may log out
 * or delete credentials as a side effect. Login and logout go through XiXoAccessor, run helper
 * work on the injected scope, and call the single session listener on the main dispatcher.
 */
package de.rendavia.mticket.session

import android.content.Context

import com.google.gson.reflect.TypeToken

import dagger.Lazy

import de.rendavia.mobileservice.login.LoginRequestHandler
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mobileservice.tconnect.TConnectRequestHandler
import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeRequestDto
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.backend.structure.Backend
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.login.Authorization
import de.rendavia.mticket.sharedprefs.DynamicContentRequiredListener
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler
import de.rendavia.mticket.tracking.Tracking
import de.rendavia.mticket.utils.CoDispatchers
import de.rendavia.mticket.xixo.XiXoAccessor
import de.rendavia.mticket.xixo.XiXoCallback
import de.rendavia.networktime.TimeProvider
import de.tickeos.mobile.android.R

import java.util.concurrent.CopyOnWriteArraySet

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class MobileShopSession @Inject constructor(
    private val context: Context,
    private val sharedPreferences: SharedPrefsWrapper,
    private val loginHandler: Lazy<LoginRequestHandler>,
    private val tConnectHandler: Lazy<TConnectRequestHandler>,
    private val logoutHelper: Lazy<LogoutHelper>,
    private val loginHelper: Lazy<LoginHelper>,
    private val timeProvider: TimeProvider,
    private val coDispatchers: CoDispatchers,
    private val scope: CoroutineScope,
    private val quickCheckoutPaymentRepository: QuickCheckoutPaymentRepository
) {

    /**
     * When true, the user already confirmed/accepted the purchase for this session.
     */
    private var sConfirmedPurchase: Boolean? = null

    /**
     * Listener for dynamic content requirement change
     */
    private val sDynamicContentRequiredListener = CopyOnWriteArraySet<DynamicContentRequiredListener>()

    /**
     * Only one listener is held; each set replaces the previous one. It is called on the main
     * dispatcher after a login or logout completes.
     */
    private var sOnSessionChangedListener: TickeosLibraryLoginEventListener? = null

    /**
     * Each change of the stored string is passed through convertAuthType, so collecting this flow
     * can itself trigger a forced logout or a credential deletion. A missing preference maps to
     * NONE.
     */
    private val authTypeAsFlow: Flow<MobileShopAuthType> =
        sharedPreferences.stringPreferenceAsFlow(MobileShopPrefKey.AUTH_TYPE, null)
            .map { convertAuthType(it) }

    /**
     * transformLatest cancels the inner flow whenever the auth type changes; switching from
     * TCONNECT to AUTHORIZATION stops watching the token and starts watching the authorization
     * list. The lambda reads the flows declared below only when collected, after construction has
     * finished.
     */
    private val isAuthenticatedAsFlow: Flow<Boolean> = authTypeAsFlow.transformLatest { authType ->
        val flow = when (authType) {
            // An empty stored token counts as not authenticated here, while isAuthenticated only
            // checks that a token is present.
            MobileShopAuthType.TCONNECT -> tConnectAccessTokenFlow.map { !it.isNullOrEmpty() }
            MobileShopAuthType.AUTHORIZATION -> authorizationsFlow.map { it.isNotEmpty() }
            MobileShopAuthType.ANONYMOUS -> flowOf(true)
            else -> flowOf(false)
        }
        emitAll(flow)
    }

    /**
     * A missing key falls back to "[]". Malformed JSON, or JSON that parses to null and trips the
     * !!, yields an empty list instead of failing the flow.
     */
    private val authorizationsFlow: Flow<List<Authorization>> =
        sharedPreferences.stringPreferenceAsFlow(MobileShopPrefKey.AUTHORIZATION, "[]")
            .map {
                try {
                    // The anonymous TypeToken subclass keeps the List<Authorization> element type
                    // that erasure would otherwise lose for Gson.
                    val type = object : TypeToken<List<Authorization>>() {}.type
                    GsonUtils.getGson().fromJson<List<Authorization>>(it, type)!!
                } catch (ex: Throwable) {
                    emptyList()
                }
            }

    private val tConnectAccessTokenFlow: Flow<String?> =
        sharedPreferences.stringPreferenceAsFlow(
            MobileShopPrefKey.TCONNECT_ACCESS_TOKEN,
            null
        )

    fun getAuthTypeAsFlow() = authTypeAsFlow

    fun isAuthenticatedAsFlow(): Flow<Boolean> = isAuthenticatedAsFlow

    /**
     * Read fresh from preferences on every access, so each read repeats the backend check and its
     * possible side effects.
     */
    val authType: MobileShopAuthType
        get() =
            convertAuthType(
                sharedPreferences.getStringPreference(
                    MobileShopPrefKey.AUTH_TYPE,
                    null
                )
            )

    private fun convertAuthType(
        authString: String?
    ): MobileShopAuthType {
        // With nothing stored, NONE is returned without consulting the backend.
        if (authString == null) {
            return MobileShopAuthType.NONE
        }
        val backend = BackendManager.getActiveBackend()
        var authType = MobileShopAuthType.fromName(authString)

        // Example: a stored AUTHORIZATION on a backend without native login starts a forced logout
        // and returns NONE at once. The stored value is only rewritten later, when
        // deleteCredentials runs inside the asynchronous logout.
        if (hasLoginTypeChanged(authType, backend)) {
            logout(true, LoggingLogoutCallback())
            authType = MobileShopAuthType.NONE
        } else if (authType == MobileShopAuthType.ANONYMOUS && !backend.hasFeatureAnonymousPurchase()) {
            // anonymous authentication is no longer supported -> remove credentials
            deleteCredentials()
            authType = MobileShopAuthType.NONE
        }

        return authType
    }

    /**
     * Only AUTHORIZATION and TCONNECT are checked here; ANONYMOUS is handled separately by the
     * caller, and NONE never counts as changed.
     */
    private fun hasLoginTypeChanged(
        authType: MobileShopAuthType,
        backend: Backend
    ): Boolean =
        (authType == MobileShopAuthType.AUTHORIZATION && !backend.hasFeatureNativeLogin()) ||
                (authType == MobileShopAuthType.TCONNECT && !backend.hasFeatureTickeosConnect())

    /**
     * Applies the same rules per auth type as isAuthenticatedAsFlow, but synchronously.
     */
    val isAuthenticated: Boolean
        get() {
            val authType = authType

            return when (authType) {
                // getTConnectAccessToken returns non-null whenever the key exists, so even an
                // empty stored token counts here.
                MobileShopAuthType.TCONNECT -> getTConnectAccessToken() != null
                MobileShopAuthType.AUTHORIZATION -> getAuthorization().isNotEmpty()
                MobileShopAuthType.ANONYMOUS -> true
                else -> false
            }
        }

    /**
     * Anonymous and NONE sessions both count as not registered.
     */
    fun isCurrentAuthTypeRegistered(): Boolean {
        val authType = authType
        return authType == MobileShopAuthType.AUTHORIZATION || authType == MobileShopAuthType.TCONNECT
    }

    /**
     * authType is read twice, once per call, so convertAuthType and its side effects can run
     * twice.
     */
    fun isRegisteredAndAuthenticated(): Boolean = isCurrentAuthTypeRegistered() && isAuthenticated

    /**
     * The stored identity goes with every request, so it signs in for as long as it is stored.
     */
    fun loginWithStoredIdentity(token: String): Boolean = isAuthenticated

    /**
     * Stored as the enum's toString() and read back through MobileShopAuthType.fromName.
     */
    private fun saveAuthType(authType: MobileShopAuthType) {
        sharedPreferences.putStringPreference(
            MobileShopPrefKey.AUTH_TYPE,
            authType.toString()
        )
    }

    /**
     * Stores an authorization list obtained elsewhere. Unlike login(), it performs no XiXo login
     * and only tells XiXo that authentication changed.
     */
    fun setLoggedIn(username: String, authorization: List<Authorization>, persistent: Boolean) {
        innerLogin(username, authorization, persistent)
        XiXoAccessor.notifyAuthenticationChanged()
        Tracking.getTracker().trackButtonEvent(
            context.getString(R.string.eos_ms_tickeos_tracking_login_button_successful)
        )
    }

    /**
     * Sequence: server login, dynamic-content flag, local storage, then XiXo login. A XiXo failure
     * triggers a logout request and returns XiXoLoginFailed. Exceptions from the server login are
     * not caught here and reach the caller.
     */
    suspend fun login(loginDto: LoginRequestDto, persistent: Boolean): LoginStatus {
        val loginResponse = loginHandler.get().login(loginDto)

        // The flag is stored from the response before its result is read.
        setIsDynamicContentRequired(loginResponse.isDynamicContentRequired)

        val responseDto = loginResponse.result

        val username = loginDto.credentials.username
        // Each authorization type from the response is converted into the stored model.
        val authorization = responseDto.authorizationTypes.map { Authorization.fromDto(it) }
        // Credentials are stored before the XiXo login, so a XiXo failure relies on the following
        // logout request to clear them again.
        innerLogin(username, authorization, persistent)

        // Suspends until one callback resumes the continuation. Every path, success, logout
        // completion or logout error, resumes it exactly once.
        val status = suspendCoroutine<LoginStatus> { continuation ->
            XiXoAccessor.login(object : LoginCallback {
                override fun onLoginError(error: Throwable) {
                    Tracking.getTracker().trackErrorEvent(
                        "global",
                        "Login failed due to xixo error: $error"
                    )

                    // Calls executeLogoutRequest directly, skipping XiXo's prepareLogout step.
                    executeLogoutRequest(object : LogoutCallback {
                        override fun onLogoutComplete() {
                            continuation.resume(LoginStatus.XiXoLoginFailed)
                        }

                        override fun onLogoutError(error: Throwable) {
                            continuation.resume(LoginStatus.XiXoLoginFailed)
                        }
                    })
                }

                override fun onLoginSuccess() {
                    Tracking.getTracker().trackButtonEvent(
                        context.getString(R.string.eos_ms_tickeos_tracking_login_button_successful)
                    )
                    continuation.resume(LoginStatus.Success)
                }
            })
        }

        // With the skip-purchase-confirmation feature, confirmation is stored persistently, but
        // only after a successful login.
        if (status is LoginStatus.Success && BackendManager.getActiveBackend()
                .hasFeatureSkipPurchaseConfirmation()
        ) {
            setPurchaseConfirmation(true)
        }
        return status
    }

    private fun innerLogin(username: String, authorization: List<Authorization>, persistent: Boolean) {
        // Auth type, username, authorization list and timestamp are written synchronously, before
        // any background work starts.
        saveAuthType(MobileShopAuthType.AUTHORIZATION)
        saveUsername(username)
        saveAuthorization(authorization)
        saveLoginTimestamp()

        // The helper login runs asynchronously, so innerLogin returns before it finishes. An
        // exception from executeLogin ends the coroutine before the listener is called.
        scope.launch {
            loginHelper.get()
                .executeLogin()

            withContext(coDispatchers.main) {
                callOnSessionChangedListenersOnUserLoggedIn()
            }
        }
    }

    /**
     * When forced is true, a failed XiXo preparation still leads to the logout request. Otherwise
     * the error goes to the listener and nothing is deleted.
     */
    fun logout(forced: Boolean, listener: LogoutCallback) {
        XiXoAccessor.prepareLogout(object : XiXoCallback {
            override fun onComplete() {
                executeLogoutRequest(listener)
            }

            override fun onError(error: Throwable) {
                if (forced) {
                    executeLogoutRequest(listener)
                } else {
                    listener.onLogoutError(error)
                }
            }
        })
    }

    /**
     * The local logout runs whatever status the logout request answers with. The credentials
     * below are deleted and the listener completes in every case.
     */
    private fun executeLogoutRequest(listener: LogoutCallback) {
        // Order: server logout, local helper logout, credential deletion and XiXo notification on
        // the scope's dispatcher, then the listener callbacks on main.
        scope.launch {
            try {
                loginHandler.get().logout()
                logoutHelper.get().executeLogout()
            } catch (throwable: Throwable) {
                // run the local logout even if the logout request failed
                LogCat.stackTrace(TAG, throwable)
                logoutHelper.get().executeLogout()
            }

            deleteCredentials()
            XiXoAccessor.notifyAuthenticationChanged()

            withContext(coDispatchers.main) {
                callOnSessionChangedListenersOnUserLoggedOut()
                listener.onLogoutComplete()
            }
        }
    }

    /**
     * Clears the stored data of both login kinds, plus sync markers, prefill data and the
     * username. The auth type is written as NONE rather than removed, so auth-type flows emit
     * NONE.
     */
    private fun deleteCredentials() {
        saveAuthType(MobileShopAuthType.NONE)
        sharedPreferences.removePreference(MobileShopPrefKey.TCONNECT_ACCESS_TOKEN)
        sharedPreferences.removePreference(MobileShopPrefKey.TCONNECT_USERNAME)
        sharedPreferences.removePreference(MobileShopPrefKey.TCONNECT_FIRST_NAME)
        sharedPreferences.removePreference(MobileShopPrefKey.TCONNECT_LAST_NAME)

        sharedPreferences.removePreference(MobileShopPrefKey.CUSTOMER_PASSWORD)
        sharedPreferences.removePreference(MobileShopPrefKey.AUTHORIZATION)
        sharedPreferences.removePreference(MobileShopPrefKey.LAST_TICKET_SYNC)
        sharedPreferences.removePreference(MobileShopPrefKey.LAST_CUSTOMER_STORAGE_SYNC)
        sharedPreferences.removePreference(MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP)
        sharedPreferences.removePreference(MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA)
        sharedPreferences.removePreference(MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL)
        sharedPreferences.removePreference(MobileShopPrefKey.SHOW_VALIDITY_HINT)
        sharedPreferences.removePreference(MobileShopPrefKey.CUSTOMER_USERNAME)

        // A persistent revoke clears both the stored confirmation and the in-memory cache.
        revokePurchaseConfirmation(true)
        ApplicationShortcutHandler.removeTicketShortcut(context)
        quickCheckoutPaymentRepository.deleteLocalDefaultPaymentId()
        // Listeners are notified only if the flag was true before.
        setIsDynamicContentRequired(false)
    }

    /**
     * Notify the session listener that the user logged out
     */
    private fun callOnSessionChangedListenersOnUserLoggedOut() {
        sOnSessionChangedListener?.onUserLoggedOut()
    }

    /**
     * Notify the session listener that the user logged in
     */
    private fun callOnSessionChangedListenersOnUserLoggedIn() {
        sOnSessionChangedListener?.onUserLoggedIn()
    }

    /**
     * Stored as epoch milliseconds from the injected TimeProvider rather than the device clock.
     */
    private fun saveLoginTimestamp() {
        sharedPreferences.putLongPreference(
            MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP,
            timeProvider.getInstant().toEpochMilli()
        )
    }

    /**
     * Returns -1 when no login has been recorded, for example after deleteCredentials removed the
     * key.
     */
    fun getLoginTimestamp(): Long {
        return sharedPreferences.getLongPreference(
            MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP,
            -1L
        )
    }

    fun saveUsername(username: String) {
        sharedPreferences.putStringPreference(
            MobileShopPrefKey.CUSTOMER_USERNAME,
            username
        )
    }

    /**
     * Serialized with the same Gson instance that loadAuthorization and authorizationsFlow parse
     * with.
     */
    private fun saveAuthorization(authorization: List<Authorization>) {
        val authorizationJson = GsonUtils.getGson().toJson(authorization)

        sharedPreferences.putStringPreference(
            MobileShopPrefKey.AUTHORIZATION,
            authorizationJson
        )
    }

    fun getUsername(): String? {
        return sharedPreferences.getStringPreference(
            MobileShopPrefKey.CUSTOMER_USERNAME,
            null
        )
    }

    fun getAuthorization(): List<Authorization> = loadAuthorization()

    /**
     * Uses the same fallback as authorizationsFlow: a missing key, bad JSON or a null result all
     * give an empty list.
     */
    private fun loadAuthorization(): List<Authorization> {
        return try {
            val authorizationJson =
                sharedPreferences.getStringPreference(MobileShopPrefKey.AUTHORIZATION, "[]")
            val type = object : TypeToken<List<Authorization>>() {}.type

            GsonUtils
                .getGson()
                .fromJson<List<Authorization>>(
                    authorizationJson,
                    type
                )!!
        } catch (th: Throwable) {
            emptyList()
        }
    }

    /**
     * Checks if a user has confirmed a intended purchase for a current session. Can be changed by [setPurchaseConfirmation]
     * and [revokePurchaseConfirmation]
     *
     * @return true, if the user has confirmed the purchase
     */
    fun hasUserConfirmedPurchase(): Boolean {
        // null means not yet loaded. The first call reads preferences and caches the result until
        // the next set or revoke.
        if (sConfirmedPurchase == null) {
            // A missing key means not confirmed.
            sConfirmedPurchase = if (sharedPreferences.containsPreference(MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE)) {
                sharedPreferences.getBooleanPreference(
                    MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE,
                    false
                )
            } else {
                false
            }
        }
        return sConfirmedPurchase!!
    }

    /**
     * Sets the intended purchase confirmation for the user
     *
     * @param persistent if true, save confirmation permanently
     */
    fun setPurchaseConfirmation(persistent: Boolean) {
        // Without persistent, only the in-memory value changes; a new process reads false again
        // unless a stored confirmation exists.
        sConfirmedPurchase = true
        if (persistent) {
            sharedPreferences.putBooleanPreference(MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, true)
        }
    }

    /**
     * Revokes the confirmation of an intended purchase for the user. On logout use revokePurchaseConfirmation(true);
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun revokePurchaseConfirmation(persistent: Boolean) {
        // Reset to null rather than false, so the next hasUserConfirmedPurchase rereads
        // preferences. With persistent false, a stored true confirmation therefore comes back.
        sConfirmedPurchase = null
        if (persistent) {
            sharedPreferences.removePreference(MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE)
        }
    }

    /**
     * Exceptions from the authorize call reach the caller. The dynamic-content flag is stored
     * before the token is handled.
     */
    suspend fun authorizeTConnect(authorizeRequestDTO: TConnectAuthorizeRequestDto) {
        val mobileServiceResponse = tConnectHandler.get().authorize(authorizeRequestDTO)

        val responseDto = mobileServiceResponse.result

        setIsDynamicContentRequired(mobileServiceResponse.isDynamicContentRequired)
        setTConnectAccessToken(
            responseDto.accessToken,
            responseDto.email,
            responseDto.firstName,
            responseDto.lastName
        )
    }

    private fun setTConnectAccessToken(
        accessToken: String?,
        username: String?,
        firstname: String?,
        lastname: String?
    ) {
        // A response without a token ends in a forced logout that clears any stored session.
        if (accessToken == null) {
            logout(true, LoggingLogoutCallback())
            return
        }

        saveAuthType(MobileShopAuthType.TCONNECT)
        saveLoginTimestamp()

        sharedPreferences.putStringPreference(
            MobileShopPrefKey.TCONNECT_ACCESS_TOKEN,
            accessToken
        )

        // The username stored for TConnect is the email from the authorize response.
        sharedPreferences.putStringPreference(
            MobileShopPrefKey.TCONNECT_USERNAME,
            username
        )

        sharedPreferences.putStringPreference(
            MobileShopPrefKey.TCONNECT_FIRST_NAME,
            firstname
        )

        sharedPreferences.putStringPreference(
            MobileShopPrefKey.TCONNECT_LAST_NAME,
            lastname
        )

        // Only the listener is notified; unlike innerLogin, no helper login is run for TConnect.
        scope.launch(coDispatchers.main) {
            callOnSessionChangedListenersOnUserLoggedIn()
        }
        Tracking.getTracker().trackButtonEvent(
            context.getString(R.string.eos_ms_tickeos_tracking_login_button_successful)
        )
    }

    fun getTConnectAccessToken(): String? {
        // Returns null only when the key is absent, so callers can tell a missing token from a
        // stored one; the "" default is not reached after the contains check.
        return if (sharedPreferences.containsPreference(MobileShopPrefKey.TCONNECT_ACCESS_TOKEN)) {
            sharedPreferences.getStringPreference(
                MobileShopPrefKey.TCONNECT_ACCESS_TOKEN,
                ""
            )
        } else null
    }

    /**
     * Uses the same absent-means-null pattern as getTConnectAccessToken, as do the first and last
     * name getters below.
     */
    fun getTconnectUsername(): String? {
        return if (sharedPreferences.containsPreference(MobileShopPrefKey.TCONNECT_USERNAME)) {
            sharedPreferences.getStringPreference(
                MobileShopPrefKey.TCONNECT_USERNAME,
                ""
            )
        } else null
    }

    fun getTconnectFirstname(): String? {
        return if (sharedPreferences.containsPreference(MobileShopPrefKey.TCONNECT_FIRST_NAME)) {
            sharedPreferences.getStringPreference(
                MobileShopPrefKey.TCONNECT_FIRST_NAME,
                ""
            )
        } else null
    }

    fun getTconnectLastname(): String? {
        return if (sharedPreferences.containsPreference(MobileShopPrefKey.TCONNECT_LAST_NAME)) {
            sharedPreferences.getStringPreference(
                MobileShopPrefKey.TCONNECT_LAST_NAME,
                ""
            )
        } else null
    }

    /**
     * Register a listener on dynamic content
     */
    fun addDynamicContentRequiredListener(listener: DynamicContentRequiredListener): Boolean {
        // The set ignores duplicates and returns false for a listener already added. Copy-on-write
        // iteration lets notification run while other threads add listeners.
        return sDynamicContentRequiredListener.add(listener)
    }

    fun isDynamicContentRequired(): Boolean {
        return sharedPreferences.getBooleanPreference(MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED, false)
    }

    private fun setIsDynamicContentRequired(dynamicContentRequired: Boolean) {
        // Example: stored false and a response of true writes true and notifies each listener with
        // true. Stored true with a response of true does nothing.
        if (isDynamicContentRequired() != dynamicContentRequired) {
            sharedPreferences.putBooleanPreference(
                MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED,
                dynamicContentRequired
            )
            for (listener in sDynamicContentRequiredListener) {
                listener.onDynamicContentRequiredChanged(dynamicContentRequired)
            }
        }
    }

    fun setAnonymous(isAnonymous: Boolean) {
        if (isAnonymous) {
            // Only the auth type is written; other stored credentials are left as they are.
            saveAuthType(MobileShopAuthType.ANONYMOUS)
        } else {
            // Only the auth type is written; other stored credentials are left as they are.
            saveAuthType(MobileShopAuthType.NONE)
        }
    }

    fun setOnSessionChangedListener(listener: TickeosLibraryLoginEventListener?) {
        sOnSessionChangedListener = listener
    }

    /**
     * The outcomes login() can return. Server-side login errors are not represented here; they
     * surface as exceptions.
     */
    sealed class LoginStatus {
        data object Success : LoginStatus()
        data object XiXoLoginFailed : LoginStatus()
    }

    companion object {
        /**
         * Tag passed to LogCat when a logout request fails.
         */
        private const val TAG = "MobileShopSession"
    }
}
