/*
 * Tests the manifest sync and the purchasability check through the ticketing channel against a
 * MobileServiceServer loaded from the example file. sync moves the main looper's clock forward,
 * triggers syncManifestSilent, waits for the unique ManifestSyncWorker work to finish and returns
 * only the catalogue paths requested since then. outcome reads the progress code from that work's
 * output, so each test checks both what the app asked for and how the worker judged the result.
 */
package net.belteria.eos_vgn_plugin

import android.database.DatabaseUtils
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import mobileservice.MobileServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val server = MobileServiceServer.fromFile("test-api-key", File("examples/mobileservice.json"))
    private val host = AppHost()
    /**
     * A getter rather than a stored value, so the component is looked up from the launched app on
     * each access.
     */
    private val component get() = MainComponentLocator.getMainComponent(host.app)
    /**
     * All WorkInfos of the unique work named after ManifestSyncWorker; get blocks on the returned
     * future.
     */
    private val syncs get() = WorkManager.getInstance(host.app).getWorkInfosForUniqueWork(ManifestSyncWorker::class.java.name).get()

    @Before
    fun launch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        server.pointBackendsAt(host.app)
        host.launch()
    }

    @After
    fun stop() = server.close()

    private fun call(method: String, arguments: Any? = null) = host.call("de.tickeos/ticketingMethods", method, arguments).value

    /** syncManifestSilent, 21 minutes after the last call; the catalogue paths the sync it scheduled asked for. */
    private fun sync(laterBy: Duration = Duration.ofMinutes(21)): List<String> {
        // The clock must move before a new sync is scheduled; the default of 21 minutes clears the
        // 20-minute gap the test relies on, and 19 minutes does not.
        shadowOf(Looper.getMainLooper()).idleFor(laterBy)
        // Requests up to this index belong to earlier steps and are left out of the result.
        val seen = server.received.size
        assertEquals("", call("syncManifestSilent"))
        // all is true for an empty list, so when no sync was scheduled the wait ends at once.
        host.settle(20_000) { syncs.all { it.state.isFinished } }
        // (the ticket sync that the sign-in starts sends its own requests)
        return server.received.drop(seen).map { it.path }.filter { it.matches(Regex("/(static/)?(manifest|products|productpresets|messages)")) }
    }

    /**
     * Gives -1 if the key is absent; single fails if the unique work holds more than one WorkInfo.
     */
    private val outcome get() = syncs.single().outputData.getInt(ManifestSyncWorker.KEY_PROGRESS, -1)

    /**
     * Follows one catalogue through a full first sync, a sync that is not scheduled, an unchanged
     * catalogue, a changed message list and a server with no data.
     */
    @Test
    fun syncManifestSilentStoresTheCatalogueAndLaterFetchesOnlyWhatChanged() {
        // a signed-in major customer (content of his own) gets the full product list
        runBlocking { component.session.login(LoginRequestDto(LoginCredentialsDto("major", "major")), true) }
        // Signed in, the product list is fetched from /products rather than from the /static path
        // used when nobody is signed in.
        assertEquals(listOf("/manifest", "/products", "/productpresets", "/static/messages"), sync())
        assertEquals(ManifestSyncWorker.RESULT_MESSAGE_DOWNLOAD_SUCCESSFUL, outcome)
        assertEquals(listOf("connect"), component.tConnectRepository.getAll().map { it.id })
        // group_concat over no rows gives SQL NULL, so once the message list is emptied the query
        // returns null.
        val messages = { DatabaseUtils.stringForQuery(CatalogueDatabase(host.app).readableDatabase, "SELECT group_concat(title) FROM message", null) }
        assertEquals("Welcome", messages())

        // inside 20 minutes no sync is scheduled; later an unchanged catalogue is not fetched again
        assertEquals(emptyList<String>(), sync(Duration.ofMinutes(19)))
        assertEquals(listOf("/manifest"), sync())
        // Only the messages change, so the next sync fetches the manifest and the messages and
        // nothing else.
        server.catalogue.data = JsonObject(server.catalogue.data!! + ("messages" to JsonArray(emptyList())))
        assertEquals(listOf("/manifest", "/static/messages"), sync())
        assertEquals(null, messages())

        // With no catalogue data only the manifest request is sent, and the worker reports the
        // download as failed.
        server.catalogue.data = null
        assertEquals(listOf("/manifest"), sync())
        assertEquals(ManifestSyncWorker.RESULT_MESSAGE_DOWNLOAD_FAILED, outcome)
    }

    /**
     * Checks isPurchasable for each preset using the static catalogue: the same product map is
     * purchasable under two presets and no others, a null identifier answers false, and a map
     * without quantity answers with the error code.
     */
    @Test
    fun isPurchasableAnswersForThePresetFromTheStaticCatalogueWhenNotSignedIn() {
        // the static product list, fetched with the manifest's htaccess login
        assertEquals(listOf("/manifest", "/static/products", "/productpresets", "/static/messages"), sync())
        // One place serves as both origin and destination; validityBegin is in epoch milliseconds.
        val place = mapOf("type" to 1, "identifier" to "de:09564:510", "name" to "Hauptbahnhof", "region" to "Nürnberg")
        val product = mapOf(
            "validityBegin" to 1_800_000_000_000L, "quantity" to 1, "tariffZoneIdentifiers" to listOf("100"),
            "price" to 3.5, "currency" to "EUR", "origin" to place, "destination" to place
        )
        val presets = listOf("single", "day-zone-a", "day-zone-b", "fair-2020", "night", null)
        assertEquals(
            listOf(true, true, false, false, false, false),
            presets.map { call("isPurchasable", product + ("productIdentifier" to it)) }
        )
        assertEquals("error", host.call("de.tickeos/ticketingMethods", "isPurchasable", product - "quantity").error?.first)
    }
}
