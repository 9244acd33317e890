/*
 * Drives the account screens end to end under Robolectric, against an in-process
 * MobileServiceServer loaded from the example JSON. Setup launches the app host and runs the
 * manifest sync to completion on a synchronous WorkManager. It then registers a login listener
 * that records every sign-in and sign-out in order. The helpers call methods on the
 * "de.tickeos/ticketingMethods" channel, find views in the top activity, tap visible texts and
 * fill the login form, and each then settles the host until a condition holds or 20 seconds pass.
 * The tests cover password login, the PKCE login through the web view, and the settings screen's
 * customer data, web page and logout.
 */
package de.rendavia.mticket

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixvatro.VGNCompanion.MainActivity
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import de.tickeos.mobile.android.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.serialization.json.jsonPrimitive
import mobileservice.MobileServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val server = MobileServiceServer.fromFile("test-api-key", File("examples/mobileservice.json"))
    private val host = AppHost()
    private val tabBar = mapOf("eosTabBarData" to mapOf("entries" to listOf(mapOf("text" to "Tickets"))))
    private val logins = mutableListOf<String>()

    @Before
    fun launch() {
        // SynchronousExecutor runs enqueued workers on the calling thread, so the manifest sync
        // requested below can finish inside the settle loop instead of on a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The backends are pointed at the local server before launch, so the app's first requests
        // already reach it.
        server.pointBackendsAt(host.app)
        host.launch()
        // the TICKeos Connect server comes with the manifest
        call("syncManifestSilent")
        // Waits until every unique ManifestSyncWorker run is finished; all{} on an empty list is
        // true, so the wait also ends at once if nothing was enqueued.
        host.settle(20_000) {
            WorkManager.getInstance(host.app).getWorkInfosForUniqueWork(ManifestSyncWorker::class.java.name).get().all { it.state.isFinished }
        }
        // Registered only after launch and the manifest sync, so logins holds just the events
        // caused by the test body, e.g. ["in", "out", "in"] at the end of the first test.
        TickeosLibrary.addLoginEventListener(object : TickeosLibraryLoginEventListener {
            override fun onUserLoggedIn() { logins += "in" }
            override fun onUserLoggedOut() { logins += "out" }
        })
    }

    @After
    fun stop() = server.close()

    /**
     * Returns the reply's value; calls that only open a screen answer with an empty string.
     */
    private fun call(method: String, arguments: Any? = null) = host.call("de.tickeos/ticketingMethods", method, arguments).value

    private fun <T : View> view(id: Int): T = host.top!!.requireViewById(id)

    private fun tap(text: String, until: () -> Boolean = { true }) {
        // Depth-first search from the given view for the first TextView that is shown and whose
        // text equals the given text exactly; the !! below fails the test when none matches.
        fun find(v: View): View? = if (v is TextView && v.text == text && v.isShown) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(host.top!!.window.decorView)!!.performClick()
        // With the default condition the settle ends at its first check, so the tap only gets the
        // host's pending work run.
        host.settle(20_000, until)
    }

    private fun logIn(username: String, password: String) {
        view<EditText>(R.id.eos_ms_login_username).setText(username)
        view<EditText>(R.id.eos_ms_login_password).setText(password)
        view<Button>(R.id.tickeos_navigation_button).performClick()
        // Ends once the login activity is left (success) or an error dialog shows (refusal),
        // whichever comes first.
        host.settle(20_000) { host.top !is TickeosActivity || ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    /** The web view's client led to [url], as the page would lead there. */
    private fun leadTo(url: String) {
        val webview = view<WebView>(R.id.eos_ms_webview)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webview).webViewClient.shouldOverrideUrlLoading(webview, url))
        // shouldOverrideUrlLoading must return true, i.e. the app's client takes the URL over
        // rather than letting the page load it; the settle then waits until the login activity is
        // left or the settings screen shows again.
        host.settle(20_000) { host.top !is TickeosActivity || host.texts().contains("Settings") }
    }

    @Test
    fun loginSignsInWithPasswordOrTConnectAndShowsTheServersError() {
        // Opening the login screen answers with an empty string; the tab bar passed in adds the
        // "Tickets" entry checked next.
        assertEquals("", call("login", tabBar))
        assertTrue(host.texts().containsAll(listOf("Login", "Log in", "Log in with Connect", "Tickets")))
        // Wrong password: the server's message is shown in a dialog, which must be dismissed
        // before the second attempt.
        logIn("demo", "wrong")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Wrong user name or password", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()
        logIn("demo", "demo")
        host.settle(20_000) { logins.isNotEmpty() }
        // After a correct password the shop closes back to MainActivity, the current user is the
        // user name, and exactly one "in" event was recorded.
        assertEquals(listOf(true, "demo", listOf("in")), listOf(host.top is MainActivity, call("getCurrentUser"), logins))

        // Logging out adds the "out" event that the final check expects between the two sign-ins.
        call("logout")
        call("login")
        tap("Log in with Connect")
        // the browser: the server's sign-in page with the PKCE challenge, signed in, leads to doneUri
        val auth = shadowOf(view<WebView>(R.id.eos_ms_webview)).lastLoadedUrl
        assertTrue(auth, auth.startsWith(server.tConnect.baseUrl + "/auth?client=app&code_challenge="))
        // The challenge is read from the query so the same value can be posted to the server's
        // /auth, as the browser would on signing in.
        val challenge = URI(auth).query.substringAfter("code_challenge=").substringBefore("&")
        val signIn = (URL(server.tConnect.baseUrl + "/auth").openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so the 302's Location header can be handed to the web
            // view client, as the page would lead there.
            instanceFollowRedirects = false
            doOutput = true
            outputStream.write("username=demo&password=demo&code_challenge=$challenge".toByteArray())
        }
        assertEquals(302, signIn.responseCode)
        leadTo(signIn.getHeaderField("Location"))
        // After the Connect login the current user is reported as the account's e-mail address,
        // not the user name typed before.
        assertEquals(listOf(true, true, "demo@example.org"), listOf(host.top is MainActivity, call("isUserLoggedIn"), call("getCurrentUser")))
        assertEquals(listOf("in", "out", "in"), logins)
    }

    @Test
    fun settingsOpenTheCustomerDataFormOrTheTConnectPageAndLogOut() {
        // showSettings takes the tab bar data nested under "tabbarAndDrawer", unlike login, which
        // takes it directly.
        assertEquals("", call("showSettings", mapOf("tabbarAndDrawer" to tabBar)))
        assertTrue(host.texts().containsAll(listOf("Settings", "Log in", "Tickets")))
        tap("Log in")
        logIn("major", "major")
        // a major customer has content of his own: the native form, with the server's data
        assertTrue(host.texts().containsAll(listOf("Log out (major)", "Customer data")))
        tap("Customer data") { host.texts().contains("Major") }
        // The form is prefilled with the server's stored first and last name for this customer.
        assertEquals(listOf("Max", "Major"), listOf(R.id.eos_ms_customer_first_name, R.id.eos_ms_customer_last_name).map { view<EditText>(it).text.toString() })
        view<EditText>(R.id.eos_ms_customer_email).setText("max@example.org")
        // Saving sends the edited e-mail address to the server, where it is checked under the user
        // name "major".
        view<Button>(R.id.tickeos_navigation_button).performClick()
        host.settle(20_000) { host.texts().contains("Settings") }
        assertEquals("max@example.org", server.customerData.data["major"]!!["email"]!!.jsonPrimitive.content)

        tap("Log out (major)")
        host.settle(20_000) { host.texts().contains("Log in") }
        // last() is used because the earlier sign-in already added an "in" event.
        assertEquals(listOf(false, "out"), listOf(call("isUserLoggedIn"), logins.last()))

        // otherwise the one TICKeos Connect server's personal data page
        tap("Log in")
        logIn("demo", "demo")
        // For a non-major customer the tap opens a web view instead of the form, so the settle
        // waits for that view to exist.
        tap("Customer data") { host.top!!.findViewById<View>(R.id.eos_ms_webview) != null }
        assertEquals(server.tConnect.baseUrl + "/personal-data", shadowOf(view<WebView>(R.id.eos_ms_webview)).lastLoadedUrl)
        assertTrue(host.texts().contains("Customer data"))
        // Leading the web view to the done URL returns to the settings screen with the same user
        // still signed in.
        leadTo(server.tConnect.baseUrl + "/personal-data/done")
        assertTrue(host.texts().contains("Log out (demo)"))
    }
}
