/*
 * Robolectric tests of the ticket screen, driven through a fake ticket source and the Compose test
 * rule. Source serves tickets from a fixed map, logs every action and every secured-code request,
 * and answers secured data that the tests can predict; show builds the rendering component around
 * it, registers it and launches the activity with the intent that component gives. The tests cover
 * a valid native ticket, the walking dot after the hold-off, a future ticket, an expired one, a
 * web ticket with its secured code rendered as an image, and an unknown id.
 */
package de.rendavia.mobility.ticket.ui.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import de.rendavia.mobility.core.ComponentRegistry
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.BarcodeConfiguration
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.GetTicketUseCase
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.api.TicketActionUseCase
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mobility.ticket.api.TicketUseCases
import de.rendavia.mobility.ticket.api.TopBar
import de.rendavia.mobility.ticket.api.WebViewTicket
import de.rendavia.mobility.ticket.ui.DaggerTicketRenderingComponent
import de.rendavia.mobility.ticket.ui.TicketRenderingComponent
import de.rendavia.networktime.FakeTimeProvider
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.Base64
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The ticket source's side: its stored tickets, its actions and its security provider. */
@Suppress("OVERRIDE_DEPRECATION")
private class Source(private val tickets: Map<String, Any>) :
    TicketUseCases, GetTicketUseCase, TicketActionUseCase, GetSecuredTicketUseCase {
    val log = mutableListOf<String>()
    override val ticketActionUseCase get() = this
    override val getTicketUseCase get() = this

    /**
     * Emits once when the id maps to a WebViewTicket and completes empty otherwise, including for
     * native tickets.
     */
    override fun webViewTicketAsFlow(sourceKey: String, ticketId: String): Flow<WebViewTicket> =
        (tickets[ticketId] as? WebViewTicket)?.let { flowOf(it) } ?: emptyFlow()

    /**
     * Emits null for an unknown id or one that maps to a web ticket, which the not-found test
     * relies on.
     */
    override suspend fun asFlow(sourceKey: String, ticketId: String): Flow<Ticket?> = flowOf(tickets[ticketId] as? Ticket)

    /**
     * Logs the source key, ticket id and action id joined by slashes, e.g. t1 with refund gives a
     * line ending in t1/refund.
     */
    override suspend fun onTicketAction(context: Context, sourceKey: String, ticketId: String, actionId: String) {
        log += "action $sourceKey/$ticketId/$actionId"
    }

    /**
     * The answer is the provider id, a colon and the raw code's bytes, so a raw code web-code
     * yields <id>:web-code. The log line is written when the function is called, before anyone
     * collects the flow.
     */
    override fun getSecuredEntitlementData(securityProviderKey: TicketSecurityProviderKey, rawAztecCode: AztecCode.Raw) =
        flowOf(Resource.success(("${securityProviderKey.id}:" + String(rawAztecCode.byteArray)).toByteArray()))
            .also { log += "secured ${securityProviderKey.id}" }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketActivityTest {
    /**
     * An empty rule launches nothing itself; activities come from ActivityScenario in show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val now = Instant.now()
    private val berlin = ZoneId.of("Europe/Berlin")

    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Only the validity varies; the purchase time equals start and the hold-off is five minutes,
     * so the hold-off is over once start lies more than five minutes back.
     */
    private fun ticket(start: Instant, end: Instant) = Ticket(
        title = "Day ticket",
        details = "Zone A",
        validityStart = start,
        validityEnd = end,
        aztecCode = AztecCode.Raw("raw-code".toByteArray()),
        securityImages = listOf(Ticket.SecurityImage(start, png(0xFF00FF00.toInt()))),
        securityProviderKey = TicketSecurityProviderKey("vgn"),
        ticketHolder = "Erika Mustermann",
        priceText = "8,60 €",
        inspection = Ticket.Inspection(42, 0xFF0000FF.toInt()),
        timeOfPurchase = start,
        holdOffDuration = Duration.ofMinutes(5),
        topBar = TopBar("Ticket", listOf(TopBar.Action("refund", "Refund"))),
    )

    /**
     * Registers the component before launching so it is in place when the activity starts; the
     * fake time provider answers the real current instant, and the source fills both use-case
     * slots.
     */
    private fun show(source: Source, ticketId: String): ActivityScenario<TicketActivity> {
        val app = RuntimeEnvironment.getApplication()
        val component = DaggerTicketRenderingComponent.factory()
            .create(app, FakeTimeProvider { Instant.now() }, berlin, source, source)
        ComponentRegistry.register(TicketRenderingComponent::class.java, component)
        return ActivityScenario.launch(component.ticketIntentProvider.getTicketIntent("vgn", ticketId))
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithTextCount(text) > 0
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    /**
     * A value of -1 means no override, which is the window's default brightness; 1 is full
     * brightness.
     */
    private fun TicketActivity.brightness() = window.attributes.screenBrightness

    /**
     * Formats times as the screen shows them; H drops the leading zero, so nine past nine reads
     * 9:09, not 09:09.
     */
    private fun berlinTime(instant: Instant) =
        instant.atZone(berlin).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yy H:mm"))

    @Test
    fun nativeTicketShowsItsDataCodeAndStateAndClosesOnClose() {
        val source = Source(mapOf("t1" to ticket(now.minusSeconds(60), now.plus(Duration.ofDays(1)))))
        val scenario = show(source, "t1")
        waitForText("Day ticket")
        for (text in listOf("Erika Mustermann", "Zone A", "8,60 €", "42", "Valid from ${berlinTime(now.minusSeconds(60))}")) {
            compose.onNodeWithText(text, substring = true).assertExists()
        }
        // the header counts the seconds since purchase while the hold-off runs
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("01:0") > 0 }
        compose.onNodeWithText("Ticket Expired").assertDoesNotExist()
        assertTrue("secured vgn" in source.log)

        // the entitlement code toggles full brightness on and back
        val code = compose.onNode(hasClickAction() and !hasContentDescription("Close") and
            !hasText("Refund"))
        // The code is found as the one clickable node that is neither Close nor Refund; each click
        // flips the brightness between -1 and 1.
        scenario.onActivity { assertEquals(-1f, it.brightness()) }
        code.performClick()
        scenario.onActivity { assertEquals(1f, it.brightness()) }
        code.performClick()
        scenario.onActivity { assertEquals(-1f, it.brightness()) }

        compose.onNodeWithText("Refund").performClick()
        compose.waitUntil(5_000) { "action vgn/t1/refund" in source.log }

        compose.onNodeWithContentDescription("Close").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun walkingDotAfterHoldOffAndFutureTicketShown() {
        val start = now.plus(Duration.ofDays(2))
        val source = Source(mapOf(
            "old" to ticket(now.minus(Duration.ofHours(1)), now.plus(Duration.ofHours(1))),
            "future" to ticket(start, start.plus(Duration.ofDays(1))),
        ))
        // the walking dot redraws itself without end: frames are stepped here, not awaited
        compose.mainClock.autoAdvance = false
        // Old was bought an hour ago, 55 minutes past its five-minute hold-off, so the walking dot
        // must appear.
        val old = show(source, "old")
        val end = System.currentTimeMillis() + 10_000
        // Steps one frame at a time, sleeping 20 ms between steps so background work can run, and
        // fails once 10 seconds have passed without the tag.
        while (compose.onAllNodes(hasTestTag("walkingDotTag")).fetchSemanticsNodes().isEmpty()) {
            assertTrue(System.currentTimeMillis() < end)
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
        old.close()
        compose.mainClock.autoAdvance = true
        show(source, "future")
        waitForText("Valid from ${berlinTime(start)}")
        compose.onNodeWithText("Ticket Expired").assertDoesNotExist()
    }

    @Test
    fun expiredTicketShowsTheExpiredDialogWhoseOkFinishes() {
        val source = Source(mapOf("t1" to ticket(now.minus(Duration.ofDays(2)), now.minus(Duration.ofDays(1)))))
        val scenario = show(source, "t1")
        waitForText("Ticket Expired")
        compose.onNodeWithText("Day ticket").assertDoesNotExist()
        compose.onNodeWithTag("expiredDialogOkTag").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun webTicketShowsItsPagesWithTheSecuredCode() {
        // With a dynamic barcode configuration, the raw code goes through the source's secured
        // call, and the first page's img src is the placeholder that the screen replaces with the
        // code image.
        val web = WebViewTicket(
            id = "w1", iconUrl = null, label = "Semester ticket", status = null, source = "vgn",
            pageContent = listOf("<img src=\"${WebViewTicket.ENTITLEMENT_CODE_PLACEHOLDER}\">", "<p>Conditions</p>"),
            validityStart = now.minusSeconds(60), validityEnd = now.plus(Duration.ofDays(1)),
            barcodeConfiguration = BarcodeConfiguration.Dynamic(AztecCode.Raw("web-code".toByteArray()), TicketSecurityProviderKey("vgn")),
        )
        val scenario = show(Source(mapOf("w1" to web)), "w1")
        waitForText("Semester ticket")
        compose.onNodeWithText("${berlinTime(now.minusSeconds(60))} – ", substring = true).assertExists()
        // Collects the HTML most recently loaded into each WebView under the decor view, in tree
        // order, through Robolectric's shadow.
        fun pages(): List<String> {
            val out = mutableListOf<String>()
            scenario.onActivity { activity ->
                fun walk(v: View) {
                    if (v is WebView) shadowOf(v).lastLoadDataWithBaseURL?.let { out += it.data }
                    if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
                }
                walk(activity.window.decorView)
            }
            return out
        }
        // Waits until some page has the placeholder replaced by an inline base64 PNG.
        compose.waitUntil(10_000) { pages().any { "data:image/png;base64," in it } }
        // Takes the base64 text between the data prefix and the closing quote of the src attribute
        // on the first page.
        val png = Base64.getDecoder().decode(pages().first().substringAfter("base64,").substringBefore("\""))
        // The decoded code must match what Source returns for web-code, proving that the secured
        // data, not the raw code, was drawn.
        assertEquals("vgn:web-code", decodeAztec(BitmapFactory.decodeByteArray(png, 0, png.size)))

        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitUntil(10_000) { pages().any { "<p>Conditions</p>" in it } }
    }

    @Test
    fun unknownTicketShowsNotFoundAndClosesWithoutCrash() {
        // An unknown id makes asFlow emit null, which must lead to a not-found dialog.
        val scenario = show(Source(emptyMap()), "nope")
        // That dialog is a platform AlertDialog, not Compose, so the main looper is idled on each
        // poll to let it show.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The ticket was not found.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    /**
     * Enlarges each module four times with filtering off so edges stay hard, then binarizes the
     * pixels and decodes them as an Aztec code.
     */
    private fun decodeAztec(bitmap: Bitmap): String {
        val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width * 4, bitmap.height * 4, false)
        val pixels = IntArray(scaled.width * scaled.height).also { scaled.getPixels(it, 0, scaled.width, 0, 0, scaled.width, scaled.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(scaled.width, scaled.height, pixels)))
        return AztecReader().decode(image).text
    }
}
