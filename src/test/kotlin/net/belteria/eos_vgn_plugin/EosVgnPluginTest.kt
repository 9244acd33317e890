/*
 * Tests the backend, sign-in and logout methods of the ticketing channel against an empty
 * MobileServiceServer that holds one added account. login drives the session directly under
 * runBlocking, while the other checks go through host.call, so each test compares what the session
 * did with what the channel reports. server.received records every request with its path, headers
 * and signature validity, and the last test reads these to check what each request carried.
 */
package net.belteria.eos_vgn_plugin

import androidx.work.testing.WorkManagerTestInitHelper
import de.rendavia.mobileservice.core.error.TICKeosException
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.exception.InvalidSignatureException
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs
import kotlinx.coroutines.runBlocking
import mobileservice.MobileServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class EosVgnPluginTest {
    /**
     * The server signs and checks messages with the given API key, and the one added user is the
     * only account a login can succeed with.
     */
    private val server = MobileServiceServer("test-api-key").apply { accounts.addUser("anna", "secret") }
    private val host = AppHost()

    @Before
    fun launch() {
        // Puts the WorkManager test instance in place before the app is launched.
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app)
        server.pointBackendsAt(host.app)
        host.launch()
    }

    @After
    fun stop() = server.close()

    private fun call(method: String, arguments: Any? = null) =
        host.call("de.tickeos/ticketingMethods", method, arguments).value

    private val session: MobileShopSession get() = MainComponentLocator.getMainComponent(host.app).session

    /**
     * Returns the session's LoginStatus; a refused login throws from here instead of returning a
     * status.
     */
    private fun login(password: String) = runBlocking {
        session.login(LoginRequestDto(LoginCredentialsDto("anna", password)), true)
    }

    @Test
    fun attachingInitialisesTheBackendsAndSetBackendSwitchesThem() {
        // Right after launch, the default backend is already active.
        assertEquals("vgn", BackendManager.getActiveBackend().key)

        assertEquals("", call("setBackend", mapOf("backendKey" to "vgn-qs")))
        val qs = BackendManager.getActiveBackend()
        assertEquals(listOf("vgn-qs", "VGN Mobile-Shop Android QS", "test-api-key"), listOf(qs.key, qs.name, qs.getAPIKey()))
        // the settings' API key (this server's) stays in force over the plug-in's placeholder secret
        assertEquals(MobileShopSession.LoginStatus.Success, login("secret"))

        // a call that throws is answered with an error, and the active backend stays
        val reply = host.call("de.tickeos/ticketingMethods", "setBackend", mapOf("backendKey" to "no-such-backend"))
        // error carries a code and a message; the failed call leaves the backend chosen earlier in
        // force.
        assertEquals("error" to "Unknown backend no-such-backend", reply.error?.let { it.first to it.second })
        assertEquals("vgn-qs", BackendManager.getActiveBackend().key)
    }

    @Test
    fun signInStateFollowsTheSessionLogin() {
        // assertThrows returns the exception, and its message object holds the server's refusal
        // text.
        val refused = assertThrows(TICKeosException::class.java) { login("wrong") }
        assertEquals("Wrong user name or password", refused.exceptionMessage.message)
        assertEquals(false, call("isUserLoggedIn"))
        // When nobody is signed in, the current user is an empty string, not null.
        assertEquals("", call("getCurrentUser"))

        assertEquals(MobileShopSession.LoginStatus.Success, login("secret"))
        assertEquals(true, call("isUserLoggedIn"))
        assertEquals("anna", call("getCurrentUser"))
    }

    @Test
    fun logoutSignsOutAtTheBackendAndClearsTheCredentials() {
        // The listener callbacks append here in order, so the final list shows one login event
        // followed by one logout event.
        val events = mutableListOf<String>()
        TickeosLibrary.addLoginEventListener(object : TickeosLibraryLoginEventListener {
            override fun onUserLoggedIn() { events.add("in") }
            override fun onUserLoggedOut() { events.add("out") }
        })
        login("secret")
        // the listeners hear of the login once the session's login steps have run
        assertTrue(host.settle(10_000) { events.isNotEmpty() })
        // There is exactly one server session after the login and none after the logout, so logout
        // reaches the server as well as clearing local state.
        assertEquals(1, server.accounts.sessions.size)

        assertEquals("", call("logout"))
        assertEquals(0, server.accounts.sessions.size)
        val prefs = SharedPrefs.get(host.app)
        assertNull(prefs.getString(MobileShopPrefKey.AUTHORIZATION.name, null))
        assertNull(prefs.getString(MobileShopPrefKey.CUSTOMER_USERNAME.name, null))
        assertEquals(false, call("isUserLoggedIn"))
        assertEquals("", call("getCurrentUser"))
        assertEquals(listOf("in", "out"), events)
    }

    /**
     * Three logouts run under three kinds of authorisation: a session token, anonymous mode, and a
     * bearer token written straight into the prefs. Each sends a different set of headers.
     */
    @Test
    fun requestsCarrySignatureAndAuthOfTheSessionAndBadlySignedRepliesAreRefused() {
        login("secret")
        // The first logout must send this header, which is captured while signed in and prefixed
        // with the TICKeos scheme.
        val authorization = "TICKeos " + session.getAuthorization().single().header.value
        call("logout")
        session.setAnonymous(true)
        call("logout")
        // commit writes synchronously, so the next logout already sees the new auth type and
        // token.
        SharedPrefs.get(host.app).edit().putString(MobileShopPrefKey.AUTH_TYPE.name, "TCONNECT")
            .putString(MobileShopPrefKey.TCONNECT_ACCESS_TOKEN.name, "t0k").commit()
        call("logout")

        // (the ticket sync that the sign-in starts sends its own requests)
        val sent = server.received.filter { it.path.startsWith("/customer/") }
            .map { listOf(it.path, it.headers["authorization"], it.headers["x-tickeos-anonymous"]) }
        assertEquals(
            listOf(
                listOf("/customer/login", null, null),
                listOf("/customer/logout", authorization, null),
                listOf("/customer/logout", null, "1"),
                listOf("/customer/logout", "Bearer t0k", null)
            ), sent
        )
        // Every recorded request must have carried a valid signature.
        assertTrue(server.received.all { it.signatureValid })

        // Replies signed with a different key fail the app's signature check, so the login throws
        // and the user stays signed out.
        server.replyApiKey = "another-key"
        assertThrows(InvalidSignatureException::class.java) { login("secret") }
        assertEquals(false, call("isUserLoggedIn"))
    }
}
