/*
 * Checks ticket synchronisation against an in-memory MobileServiceServer with one user and three
 * tickets whose validity windows lie around the current second: one valid now, one starting
 * tomorrow, one that expired yesterday. Signing in through the session component starts the sync
 * workers. The helpers wait on WorkManager's unique work, named after the worker class, and read
 * stored metadata and templates back through the repositories. The tests cover what is stored,
 * which templates are fetched, the 15-minute throttle on syncs, a failed sync's output status, the
 * valid-ticket channel calls, cancellation on logout, and the batching and retrying of download
 * logs.
 */
package de.rendavia.mticket

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.peer.LogMessageDao
import de.rendavia.mticket.services.resources.FileUtils
import de.rendavia.mticket.services.sync.tickets.TicketDownloadWorker
import de.rendavia.mticket.services.sync.tickets.TicketSyncWorker
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.add
import mobileservice.MobileServiceServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class PurchasedTicketsTest {
    /**
     * Truncated to whole seconds so the ISO strings built from it carry no fraction and compare
     * exactly with those the app reports back.
     */
    private val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private val day = Duration.ofDays(1)
    private val server = MobileServiceServer("test-api-key", buildJsonObject {
        putJsonObject("tickets") { putJsonObject("templateColors") { put("primary", "#00508C") } }
    }).apply {
        accounts.addUser("anna", "secret")
        // Windows, with d one day: VALID runs from now-1d to now+1d, FUTURE from now+1d to now+2d,
        // EXPIRED from now-2d to now-1d.
        tickets.add(ticket("VALID", now.minus(day), now.plus(day)))
        tickets.add(ticket("FUTURE", now.plus(day), now.plus(day.multipliedBy(2))))
        tickets.add(ticket("EXPIRED", now.minus(day.multipliedBy(2)), now.minus(day)))
    }
    private val host = AppHost()
    private val component get() = MainComponentLocator.getMainComponent(host.app)
    private val workManager get() = WorkManager.getInstance(host.app)

    @Before
    fun launch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app)
        server.pointBackendsAt(host.app)
        host.launch()
    }

    @After
    fun stop() = server.close()

    /**
     * The purchase time is one day before the validity begin: for VALID, begin now-1d gives
     * purchaseDatetime now-2d. Price and VAT go out as strings but come back from the app as the
     * numbers 2.9 and 0.19.
     */
    private fun ticket(id: String, begin: Instant, end: Instant) = buildJsonObject {
        put("purchaseId", id)
        put("owner", "anna")
        putJsonObject("meta") {
            put("title", "Ticket $id")
            put("description", "Zone A")
            put("purchaseDatetime", begin.minus(day).toString())
            put("validityBegin", begin.toString())
            put("validityEnd", end.toString())
            put("price", "2.90")
            put("vat", "0.19")
        }
        // One page whose HTML holds the ticket id, so a stored template can be matched to its
        // ticket.
        putJsonObject("template") { putJsonArray("pages") { add("<p>$id</p>") } }
    }

    private fun call(method: String) = host.call("de.tickeos/ticketingMethods", method, null).value

    private fun login() = runBlocking {
        component.session.login(LoginRequestDto(LoginCredentialsDto("anna", "secret")), true)
    }

    /**
     * Unique work is named after the worker class, so the class is enough to find its runs.
     */
    private fun infos(worker: Class<*>) = workManager.getWorkInfosForUniqueWork(worker.name).get()

    /** Waits until the work of the worker is there and has ended. */
    private fun awaitFinished(worker: Class<*>) =
        assertTrue(host.settle(10_000) { infos(worker).let { it.isNotEmpty() && it.all { info -> info.state.isFinished } } })

    private fun syncNow(): WorkInfo {
        // With true the schedule is forced and always returns a request here (asserted by !!); the
        // non-forced call can return null within 15 minutes of the last sync.
        val request = TicketSyncWorker.scheduleWork(host.app, true)!!
        assertTrue(host.settle(10_000) { workManager.getWorkInfoById(request.id).get()!!.state.isFinished })
        // Read again after the wait so the caller gets the final state and its output data.
        return workManager.getWorkInfoById(request.id).get()!!
    }

    private fun storedIds() = runBlocking { component.ticketMetaRepository.getAll() }.map { it.purchaseId }

    private fun template(purchaseId: String) = runBlocking { component.ticketRepository.get(purchaseId) }?.template

    @Test
    fun signInSyncsMetadataAndTemplatesOnceIn15MinutesAndAFailedSyncEndsWithItsStatus() {
        val events = Collections.synchronizedList(mutableListOf<String>())
        TickeosLibrary.addTicketDownloadEventListener(object : TickeosLibraryTicketDownloadEventListener {
            override fun onAllTicketDownloadsFinished() { events.add("all") }
            override fun onTicketDownloadFailed(ticketId: String, errorCode: Int) { events.add("failed $ticketId") }
            override fun onTicketDownloadFinished(ticketId: String) { events.add("finished $ticketId") }
            override fun onTicketDownloadStarted(ticketId: String) { events.add("started $ticketId") }
        })
        login()
        awaitFinished(TicketDownloadWorker::class.java)
        host.settle()
        // All three metadata records are stored, the expired one included.
        assertEquals(listOf("EXPIRED", "VALID", "FUTURE"), storedIds())
        // an expired ticket's template is not fetched
        assertEquals(listOf(true, true, false), listOf("VALID", "FUTURE", "EXPIRED").map { template(it)?.contains("<p>$it</p>") == true })
        // No event concerns EXPIRED because its template is never downloaded; a set is compared
        // because the listener may be called from worker threads in any order.
        assertEquals(
            setOf("started VALID", "finished VALID", "started FUTURE", "finished FUTURE", "all"), events.toSet()
        )
        // The template colours from the server's configuration are written to the colour file as
        // the same JSON.
        assertEquals("{\"primary\":\"#00508C\"}", FileUtils.getTicketTemplateColorFile(host.app).readText())

        server.tickets.remove("FUTURE")
        server.tickets.add(ticket("NEW", now, now.plus(day)))
        // The sign-in's sync was less than 15 minutes ago, so a non-forced schedule is refused.
        assertNull(TicketSyncWorker.scheduleWork(host.app, false))
        // Advancing the main looper's clock by 15 minutes and 1 ms passes the throttle, so the
        // next non-forced schedule returns a request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusMillis(1))
        val request = TicketSyncWorker.scheduleWork(host.app, false)!!
        assertTrue(host.settle(10_000) { workManager.getWorkInfoById(request.id).get()!!.state.isFinished })
        // FUTURE, gone from the server, is deleted locally along with its ticket, and NEW is
        // added.
        assertEquals(listOf("EXPIRED", "VALID", "NEW"), storedIds())
        assertNull(runBlocking { component.ticketRepository.get("FUTURE") })

        // Without sessions the server answers 401; the worker fails and leaves a JSON status under
        // "http_response_status" in its output.
        server.accounts.sessions.clear()
        val failed = syncNow()
        assertEquals(WorkInfo.State.FAILED, failed.state)
        val status = JSONObject(failed.outputData.getString("http_response_status")!!)
        assertEquals(401, status.getInt("statusCode"))
        assertEquals("Not signed in", status.getString("serverMessage"))
    }

    @Test
    fun validPurchasedTicketsAreTheValidAndFutureOnesAndHasValidNeedsOneValidNow() {
        // Before the sign-in nothing is stored, so the list is an empty JSON array.
        assertEquals("[]", call("getValidPurchasedTickets"))
        login()
        awaitFinished(TicketDownloadWorker::class.java)

        val tickets = JSONArray(call("getValidPurchasedTickets") as String)
        // Expired tickets are left out; the remaining ones come valid first, then future.
        assertEquals(listOf("VALID", "FUTURE"), (0 until tickets.length()).map { tickets.getJSONObject(it).getString("purchaseId") })
        val valid = tickets.getJSONObject(0)
        // Traced from ticket(): VALID's purchaseDate is begin-1d = now-2d, its validity runs from
        // now-1d to now+1d, and price and VAT come back as numbers.
        assertEquals(
            listOf("Ticket VALID", "Zone A", 2.9, 0.19, now.minus(day.multipliedBy(2)).toString(), now.minus(day).toString(), now.plus(day).toString()),
            listOf("title", "detailedDescription", "price", "vat", "purchaseDate", "validityBegin", "validityEnd").map { valid.get(it) }
        )
        assertEquals(true, call("hasValidPurchasedTickets"))

        // After VALID disappears and a forced sync runs, only FUTURE remains, which is not valid
        // now, so hasValidPurchasedTickets turns false.
        server.tickets.remove("VALID")
        syncNow()
        assertEquals(false, call("hasValidPurchasedTickets"))
    }

    @Test
    fun aLogoutDuringTheDownloadCancelsItAndSchedulesAFreshOne() {
        val release = CountDownLatch(1)
        // Only template requests (those with "includeTemplate":true) block on the latch, for at
        // most 10 seconds, which holds the download worker RUNNING while metadata requests pass.
        server.post("/tickets") { call ->
            if ("\"includeTemplate\":true" in call.body) release.await(10, TimeUnit.SECONDS)
            server.tickets.tickets(call)
        }
        login()
        assertTrue(host.settle(10_000) { infos(TicketDownloadWorker::class.java).any { it.state == WorkInfo.State.RUNNING } })
        val running = infos(TicketDownloadWorker::class.java).single().id
        // The latch is released in finally, so the blocked server thread ends even if the logout
        // assertion fails.
        try {
            assertEquals("", call("logout"))
        } finally {
            release.countDown()
        }
        // The interrupted run is either cancelled or already pruned, in which case WorkManager
        // returns no info (null).
        assertTrue(workManager.getWorkInfoById(running).get()?.state.let { it == null || it == WorkInfo.State.CANCELLED })
        // The logout schedules a fresh run under the same unique name; it succeeds, and with the
        // customer signed out nothing is stored.
        awaitFinished(TicketDownloadWorker::class.java)
        val fresh = infos(TicketDownloadWorker::class.java).single()
        assertNotEquals(running, fresh.id)
        assertEquals(WorkInfo.State.SUCCEEDED, fresh.state)
        // the customer's tickets went with the logout
        assertEquals(emptyList<String>(), storedIds())

        // as they do when the server answers the logout with another success status
        login()
        assertTrue(host.settle(10_000) { storedIds().isNotEmpty() })
        // the templates' download stores its tickets again: once it has ended, no store races the logout
        assertTrue(host.settle(10_000) { template("VALID") != null && infos(TicketDownloadWorker::class.java).all { it.state.isFinished } })
        // The logout reply becomes a 204 with an empty body instead of the default success reply.
        server.post("/customer/logout") { MobileServiceServer.Reply(204, "") }
        assertEquals("", call("logout"))
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun downloadLogsReachTheServerInTensOneByOneAfterAFailedBatchAndAreThenRemovedOnceSent() {
        (1..12).forEach { server.tickets.add(ticket("T$it", now, now.plus(day))) }
        val uploads = Collections.synchronizedList(mutableListOf<Int>())
        server.post("/log") { call ->
            val size = (kotlinx.serialization.json.Json.parseToJsonElement(call.body) as JsonObject)["messages"]!!.jsonArray.size
            uploads.add(size)
            // the first one sent alone never gets through: its reply is refused (badly signed)
            server.replyApiKey = if (uploads.size == 2) "another-key" else "test-api-key"
            // Upload 1, a batch of 10, gets a 500; upload 2 is accepted by the server but refused
            // by the app; later ones are stored by the server's log store.
            when (uploads.size) {
                1 -> MobileServiceServer.Reply.error(500, "Busy")
                2 -> MobileServiceServer.Reply.ok(buildJsonObject {})
                else -> server.logs.receive(call)
            }
        }
        login()
        // A separate DAO on its own database instance reads the log rows still waiting locally.
        val logs = LogMessageDao(MobileShopDatabase(host.app))
        // Trace: a failed batch of 10, then ten single uploads (the first refused, nine received),
        // then the last 4 in one batch, so 10 + 10 + 4 = 24 = 10 + 14, with the refused message
        // left as the one local row.
        assertTrue(host.settle(10_000) { uploads.sum() >= 10 + 14 && logs.getAll().size == 1 })

        // The failed batch of ten is retried one message at a time before sending in batches
        // resumes.
        assertEquals(listOf(10) + List(10) { 1 } + listOf(4), uploads)
        // 13 = 9 singles received + the final batch of 4; the refused single never counts.
        assertEquals(13, server.logs.messages.size)
        assertTrue(server.logs.messages.all { it["messageCode"].toString() == "\"ticket_download_confirm\"" })
    }
}
