/*
 * Drives the season-ticket settings screen end to end under Robolectric against a
 * MobileServiceServer loaded from the example data. open signs the customer in, runs the manifest
 * sync to completion, asks the ticketing channel to show the settings and keeps the activity that
 * opens in shop. The helpers work on the live view tree: views flattens it, tap clicks by visible
 * text, and save fills the form's EditTexts in order and presses the navigation button. stored and
 * saves read what the server received, and every UI step is followed by host.settle so the
 * server's answer lands before the next assertion.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.TickeosActivity
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import de.tickeos.mobile.android.R
import java.io.File
import java.util.Collections
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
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
import org.robolectric.shadows.ShadowToast
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class SeasonTicketManagementTest {
    /**
     * Each test instance gets its own server, with the customer storage taken from the example
     * file; stop closes it after each test.
     */
    private val server = MobileServiceServer.fromFile("test-api-key", File("examples/mobileservice.json"))
    private val host = AppHost()
    private lateinit var shop: TickeosActivity

    /** The major customer (whose season tickets the server keeps) signed in, the catalogue synced, the season tickets opened from the Dart side. */
    @Before
    fun open() {
        // A synchronous executor runs enqueued WorkManager jobs on the calling thread, so the
        // manifest sync can finish while settle is polling.
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Runs before launch so that the app's backends already point at this server when it
        // starts.
        server.pointBackendsAt(host.app)
        host.launch()
        // runBlocking waits for the login to complete, so the session is signed in before the sync
        // below is requested.
        runBlocking { MainComponentLocator.getMainComponent(host.app).session.login(LoginRequestDto(LoginCredentialsDto("major", "major")), true) }
        host.call("de.tickeos/ticketingMethods", "syncManifestSilent", null)
        // settle polls the condition for up to 20 000 ms and waits until every job of the unique
        // manifest-sync work is in a finished state.
        host.settle(20_000) {
            WorkManager.getInstance(host.app).getWorkInfosForUniqueWork(ManifestSyncWorker::class.java.name).get().all { it.state.isFinished }
        }
        // The channel answers an empty string on success, and the settings open in a new activity
        // that host.top returns.
        assertEquals("", host.call("de.tickeos/ticketingMethods", "showSeasonTicketSettings", emptyMap<String, Any>()).value)
        shop = host.top as TickeosActivity
        // The list arrives from the server asynchronously, so the stored entry must be on screen
        // before a test taps anything.
        waitFor("Work")
    }

    @After
    fun stop() = server.close()

    /**
     * If the text does not appear within 20 seconds, the assertion fails and uses the awaited text
     * as its message.
     */
    private fun waitFor(text: String) = assertTrue(text, host.settle(20_000) { text in host.texts() })

    /**
     * Walks the tree depth-first, parent before its children, starting at the window's decor view;
     * a view that is not a group yields only itself.
     */
    private fun views(root: View = shop.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun tap(text: String) {
        // first throws if no shown TextView carries exactly this text, so a missing label fails
        // the test at this point.
        var view: View? = views().first { it is TextView && it.isShown && it.text.toString() == text }
        // A label often sits inside a clickable row and is not clickable itself, so the walk
        // climbs parents until one takes clicks; if none does, view becomes null and the !! below
        // throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        host.settle()
    }

    /** Fills the form's fields in order and taps save. */
    private fun save(vararg values: String) {
        // zip stops at the shorter list, so extra fields keep their content and extra values are
        // ignored; an empty string clears its field.
        views(shop.requireViewById(R.id.tickeos_product_inflation_area)).filterIsInstance<EditText>().zip(values).forEach { (field, value) -> field.setText(value) }
        shop.requireViewById<View>(R.id.tickeos_navigation_button).performClick()
        host.settle()
    }

    /**
     * Re-serialises every value stored for the customer under season_ticket, so comparisons use
     * compact JSON whatever the spacing of the stored text; either !! fails the test if the
     * customer or the area is absent.
     */
    private fun stored() = server.customerStorage.entries["major"]!!["season_ticket"]!!.mapValues { Json.parseToJsonElement(it.value.value).toString() }

    /**
     * Counts the storage-save requests the server has received; the invalid-entry test uses it to
     * prove that nothing was sent.
     */
    private fun saves() = server.received.count { it.path == "/customer/storage/save" }

    /**
     * Creates, edits and deletes a season ticket through the UI and checks each step against the
     * server's storage.
     */
    @Test
    fun showSeasonTicketSettingsListsTheStoredOnesAndCreatesEditsAndDeletesThemOnTheServer() {
        assertTrue(host.texts().containsAll(listOf("Season tickets", "Season ticket, Name: Work, Valid until: 2027-03-31")))

        // a new one, from the storable products on sale now
        tap("Add a season ticket")
        // The product picker lists only the single storable product that the example catalogue
        // offers.
        assertEquals(listOf("Season ticket"), views(shop.requireViewById(R.id.eos_ms_season_ticket_list)).filterIsInstance<TextView>().map { it.text.toString() })
        tap("Season ticket")
        save("Holidays", "2027-08-31")
        waitFor("Season ticket, Name: Holidays, Valid until: 2027-08-31")
        assertEquals("The season ticket was saved.", ShadowToast.getTextOfLatestToast())
        // The key of the new entry is assigned when it is saved, so the test finds it as the only
        // key other than the preloaded entry's key.
        val created = stored().keys.single { it != "8d0c6f1e-5b1a-4c9e-9a57-2f4f3c1d7e01" }
        assertEquals("""{"productIdentifier":"season","seasonTicketName":"Holidays","validUntil":"2027-08-31"}""", stored()[created])

        // the stored one, changed under its own key
        tap("Work")
        assertEquals(listOf("Work", "2027-03-31"), views().filterIsInstance<EditText>().map { it.text.toString() })
        // A cleared date is saved with no validUntil field at all, as the stored JSON below shows,
        // rather than with an empty value.
        save("Office", "")
        waitFor("Season ticket, Name: Office")
        assertEquals("""{"productIdentifier":"season","seasonTicketName":"Office"}""", stored()["8d0c6f1e-5b1a-4c9e-9a57-2f4f3c1d7e01"])

        // and deleted after the question
        tap("Office")
        // Delete is an options-menu item that asks for confirmation first; the dialog's positive
        // button confirms it.
        shadowOf(shop).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The list refreshes only after the server answers, so the wait covers both the deleted
        // row vanishing and the other row staying.
        assertTrue(host.settle(20_000) { "Office" !in host.texts() && "Holidays" in host.texts() })
        assertEquals(listOf(created), stored().keys.toList())
        assertEquals("The season ticket was deleted.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Checks that a stop and restart keep form input that has not been saved, and that leaving the
     * form while a save or delete is still pending throws nothing uncaught.
     */
    @Test
    fun theFormKeepsItsEditsAndAFormLeftBeforeTheServerAnswersStaysQuiet() {
        tap("Work")
        views().filterIsInstance<EditText>().first().setText("Office")
        // Pauses, stops, restarts and resumes the same activity instance; the edited name must
        // still be in the field afterwards instead of the stored one.
        InstrumentationRegistry.getInstrumentation().apply {
            callActivityOnPause(shop); callActivityOnStop(shop)
            callActivityOnRestart(shop); callActivityOnStart(shop); callActivityOnResume(shop)
        }
        host.settle()
        assertEquals(listOf("Office", "2027-03-31"), views().filterIsInstance<EditText>().map { it.text.toString() })

        // saved, and the form left at once: the server's answer finds no screen to tell, and
        // nothing is thrown that would end the app's process
        val uncaught = Collections.synchronizedList(mutableListOf<Throwable>())
        // Anything that reaches a thread's default handler is collected instead, and the earlier
        // handler is put back in finally.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            shop.requireViewById<View>(R.id.tickeos_navigation_button).performClick()
            // Leaves the form right after the save click, before the server has answered.
            shop.onBackPressed()
            assertTrue(host.settle(20_000) { stored().values.any { "Office" in it } })
            // The condition never holds, so this simply lets one more second pass and any late
            // callbacks run before uncaught is checked.
            host.settle(1_000) { false }

            // deleted, and the form left at once
            host.call("de.tickeos/ticketingMethods", "showSeasonTicketSettings", emptyMap<String, Any>())
            shop = host.top as TickeosActivity
            waitFor("Office")
            tap("Office")
            shadowOf(shop).clickMenuItem(R.id.action_delete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shop.onBackPressed()
            assertTrue(host.settle(20_000) { stored().isEmpty() })
            host.settle(1_000) { false }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list makes any collected throwable appear in the failure
        // message.
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    /**
     * A blank name and a date not in YYYY-MM-DD form show both messages at once; fixing only the
     * name leaves just the date message, and no save reaches the server.
     */
    @Test
    fun anInvalidEntryIsRefusedWithItsMessageAndNotSent() {
        tap("Add a season ticket")
        tap("Season ticket")
        save("", "31.08.2027")
        assertTrue(host.texts().containsAll(listOf("Name is required.", "Enter the date as YYYY-MM-DD.")))
        save("Holidays", "31.08.2027")
        assertEquals(listOf("Enter the date as YYYY-MM-DD."), host.texts().filter { it.startsWith("Name is") || it.startsWith("Enter") })
        assertEquals(0, saves())
    }
}
