/*
 * Opens purchased tickets through the showPurchasedTicket channel call and checks what the screens
 * draw. Native Robolectric graphics make views render real pixels, and an empty compose rule
 * drives the Compose frames. Setup signs in a user who owns two tickets and waits until the
 * download work has ended: one ticket has native data (holder, Aztec content, security image), the
 * other HTML pages with an entitlement-code placeholder. The native test renders the window frame
 * by frame until an Aztec code decodes; the web test reads the HTML loaded into web views and
 * decodes the embedded PNG; the third checks the not-found dialog.
 */
package de.rendavia.mticket

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import com.ixvatro.VGNCompanion.MainActivity
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mobility.ticket.ui.common.TicketActivity
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.services.sync.tickets.TicketDownloadWorker
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import mobileservice.MobileServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import start.AppHost

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowPurchasedTicketTest {
    // Its own recomposer and clock drive the screens' frames in each test.
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * An hour in the past, so the ticket is valid now; whole seconds keep the ISO text free of
     * fractions.
     */
    private val begin = Instant.now().minus(Duration.ofHours(1)).truncatedTo(ChronoUnit.SECONDS)
    private val server = MobileServiceServer("test-api-key").apply {
        accounts.addUser("anna", "secret")
        tickets.add(ticket("NATIVE", buildJsonObject {
            putJsonObject("data") {
                put("ticketHolder", "Anna Muster")
                // Given base64-encoded; the assertions expect the decoded Aztec code to hold the
                // plain text "code-NATIVE".
                put("aztecContent", base64("code-NATIVE"))
                put("securityImage", GREEN_PNG)
            }
        }))
        tickets.add(ticket("WEB", buildJsonObject {
            // The img source is the placeholder; the web test expects it replaced by a
            // data:image/png;base64 URI holding the code.
            putJsonArray("pages") { add("<p>Page one</p><img src=\"{{ENTITLEMENT_CODE}}\">") }
            putJsonObject("data") { put("aztecContent", base64("code-WEB")) }
        }))
    }
    private val host = AppHost()

    @Before
    fun launch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app)
        server.pointBackendsAt(host.app)
        host.launch()
        runBlocking {
            MainComponentLocator.getMainComponent(host.app).session.login(LoginRequestDto(LoginCredentialsDto("anna", "secret")), true)
        }
        val workManager = WorkManager.getInstance(host.app)
        // Waits until the unique download work exists and every run of it has finished, so both
        // templates are stored before a test opens a ticket.
        assertTrue(host.settle(10_000) {
            workManager.getWorkInfosForUniqueWork(TicketDownloadWorker::class.java.name).get()
                .let { it.isNotEmpty() && it.all { info -> info.state.isFinished } }
        })
    }

    @After
    fun stop() = server.close()

    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    private fun ticket(id: String, template: JsonObject) = buildJsonObject {
        put("purchaseId", id)
        put("owner", "anna")
        putJsonObject("meta") {
            put("title", "Ticket $id")
            put("description", "Zone A")
            put("purchaseDatetime", begin.toString())
            put("validityBegin", begin.toString())
            put("validityEnd", begin.plus(Duration.ofDays(1)).toString())
            put("price", "2.90")
        }
        put("template", template)
    }

    private fun show(purchaseId: String): Any? =
        host.call("de.tickeos/ticketingMethods", "showPurchasedTicket", mapOf("purchaseId" to purchaseId)).value

    /**
     * Formats the instant in that zone as two-digit day, month and year, then the hour without
     * padding and two-digit minutes, the form the screen shows after "Valid from".
     */
    private fun berlin(instant: Instant) =
        instant.atZone(ZoneId.of("Europe/Berlin")).format(DateTimeFormatter.ofPattern("dd.MM.yy H:mm"))

    @Test
    fun nativeTicketShowsItsDataAndItsAztecCode() {
        // the header's walking dot redraws itself without end: frames are stepped, not awaited
        compose.mainClock.autoAdvance = false
        assertEquals("", show("NATIVE"))
        assertTrue(host.top is TicketActivity)
        // The price is shown as text exactly as the server sent it, "2.90".
        val shown = listOf("Ticket NATIVE", "Anna Muster", "Valid from ${berlin(begin)}", "2.90")
        // With auto-advance off each check steps exactly one frame before reading the texts.
        assertTrue(host.settle(10_000) { compose.mainClock.advanceTimeByFrame(); host.texts().containsAll(shown) })
        // the code is drawn once the entitlement data has come, which may be a few frames later
        var code: String? = null
        host.settle(10_000) {
            compose.mainClock.advanceTimeByFrame()
            val view = host.top!!.window.decorView
            // Renders the whole window into an ARGB bitmap for this frame.
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            // The reader throws while no code is drawn yet, so a failure just means another frame
            // is needed.
            code = runCatching { decodeAztec(screen) }.getOrNull()
            code != null
        }
        assertEquals("code-NATIVE", code)
    }

    @Test
    fun webTicketShowsItsPagesWithTheCode() {
        assertEquals("", show("WEB"))
        // Polls until a loaded page carries an inline PNG, i.e. the placeholder has been replaced.
        compose.waitUntil(10_000) { pages().any { "data:image/png;base64," in it } }
        // single() asserts that exactly one web view page was loaded.
        val page = pages().single()
        assertTrue(page.startsWith("<p>Page one</p>"))
        // The base64 runs from after "base64," up to the closing quote of the src attribute.
        val png = Base64.getDecoder().decode(page.substringAfter("base64,").substringBefore("\""))
        assertEquals("code-WEB", decodeAztec(BitmapFactory.decodeByteArray(png, 0, png.size)))
        assertTrue("Ticket WEB" in host.texts())
    }

    @Test
    fun unknownPurchaseIdShowsNotFoundAndClosesTheScreen() {
        assertEquals("", show("NOPE"))
        // The dialog comes asynchronously, so the settle waits for it first.
        assertTrue(host.settle(10_000) { ShadowDialog.getLatestDialog() != null })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The ticket was not found.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog closes the ticket screen, leaving MainActivity on top.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertTrue(host.top is MainActivity)
    }

    /** The HTML of the pages the top activity's web views show. */
    private fun pages(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // Only pages loaded with loadDataWithBaseURL are collected; web views never loaded
            // that way give null and are skipped.
            if (v is WebView) shadowOf(v).lastLoadDataWithBaseURL?.let { out += it.data }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        host.top?.window?.decorView?.let(::walk)
        return out
    }

    private fun decodeAztec(bitmap: Bitmap): String {
        // Scaled four times without filtering, so each module stays a sharp-edged block of pixels
        // the binarizer can separate.
        val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width * 4, bitmap.height * 4, false)
        val pixels = IntArray(scaled.width * scaled.height).also { scaled.getPixels(it, 0, scaled.width, 0, 0, scaled.width, scaled.height) }
        // Throws when no Aztec code is found; callers either let that fail the test or retry on
        // the next frame.
        return AztecReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(scaled.width, scaled.height, pixels)))).text
    }

    private companion object {
        /**
         * The security image handed to the native ticket, as base64 PNG text.
         */
        const val GREEN_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQ6w6HIwbiOAC3sxEBVcfpVAAAAABJRU5ErkJggg=="
    }
}
