/*
 * Exercises the shop activity: the product list, a product's detail with the server's price and
 * its purchase, back navigation through the activity's own fragment manager, and the host's drawer
 * and tab bar handed in from the Dart side. Setup signs in the buying "major" customer against the
 * example server file and waits until the manifest sync has filled the catalogue. Channel calls go
 * through host.call, and entries tapped are read back from host.dart.events. PaymentAccessor.paid
 * decides whether a purchase goes through; it is reset after each test, and the server is closed.
 */
package de.rendavia.mticket

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixvatro.VGNCompanion.MainActivity
import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.payment.PaymentAccessor
import de.rendavia.mticket.services.sync.manifest.ManifestSyncWorker
import de.tickeos.mobile.android.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import mobileservice.MobileServiceServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class TickeosActivityTest {
    private val server = MobileServiceServer.fromFile("test-api-key", File("examples/mobileservice.json"))
    private val host = AppHost()

    /** Signed in as the major customer (who buys), the catalogue synced. */
    @Before
    fun launch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(host.app)
        server.pointBackendsAt(host.app)
        host.launch()
        runBlocking { MainComponentLocator.getMainComponent(host.app).session.login(LoginRequestDto(LoginCredentialsDto("major", "major")), true) }
        call("syncManifestSilent")
        val syncs = { WorkManager.getInstance(host.app).getWorkInfosForUniqueWork(ManifestSyncWorker::class.java.name).get() }
        assertTrue(host.settle(20_000) { syncs().all { it.state.isFinished } })
    }

    @After
    fun stop() {
        // A test sets paid to let a purchase through; resetting it makes the next test start
        // unpaid again.
        PaymentAccessor.paid = false
        server.close()
    }

    /**
     * A fragment that consumes every back press and counts them, used to check that back is
     * offered to the shown screen first.
     */
    class Screen : BaseFragment() {
        var backs = 0
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(inflater.context).apply { text = "keeps back" }
        override fun onBackPressed(): Boolean = true.also { backs++ }
    }

    private fun call(method: String, arguments: Any? = null) = host.call("de.tickeos/ticketingMethods", method, arguments).value

    private fun item(text: String) = mapOf("text" to text)

    /**
     * Product names in the order the list shows them for the example catalogue.
     */
    private val products = listOf("Single ticket", "Day ticket", "Zone A", "Zone B", "Fair ticket", "Season ticket", "Season ticket 2020")

    /** showProductList through the Dart side; the shop once its list shows. */
    private fun openShop(data: Map<String, Any>): TickeosActivity {
        assertEquals("", call("showProductList", data))
        // The list counts as shown once its adapter is set.
        assertTrue(host.settle(10_000) { host.top?.findViewById<ListView>(R.id.eos_ms_product_list)?.adapter != null })
        return host.top as TickeosActivity
    }

    /** showProduct through the Dart side for quantity times the preset; the shop once it shows that text. */
    private fun showProduct(preset: String, quantity: Int, shows: String = "EUR"): TickeosActivity {
        // Origin and destination are the same place; the fixed validityBegin is in epoch
        // milliseconds.
        val place = mapOf("type" to 1, "identifier" to "de:09564:510", "name" to "Hauptbahnhof", "region" to "Nürnberg")
        val product = mapOf(
            "productIdentifier" to preset, "validityBegin" to 1_800_000_000_000L, "quantity" to quantity,
            "tariffZoneIdentifiers" to listOf("100"), "price" to 0.0, "currency" to "EUR", "origin" to place, "destination" to place
        )
        assertEquals("", call("showProduct", mapOf("product" to product)))
        return shown(shows) as TickeosActivity
    }

    /**
     * Settles until some text contains the given one, then returns the top activity for casting.
     */
    private fun shown(text: String) = run { assertTrue(host.settle(10_000) { host.texts().any { it.contains(text) } }); host.top }

    private fun back(shop: TickeosActivity) {
        shop.onBackPressedDispatcher.onBackPressed()
        host.settle()
    }

    private val navigation = mapOf(
        "eosDrawerData" to mapOf("sideBarDataList" to listOf(item("Home"), item("Map")), "titleSideBar" to item("Menu")),
        "eosTabBarData" to mapOf("entries" to listOf(item("Departures"), item("Tickets"))))

    /**
     * Opens the drawer without animation; the drawer's first child holds exactly one ListView,
     * that of the entries.
     */
    private fun drawerEntries(shop: TickeosActivity): ListView {
        shop.requireViewById<DrawerLayout>(R.id.tickeos_drawer_layout).openDrawer(GravityCompat.START, false)
        host.settle()
        val drawer = shop.requireViewById<ViewGroup>(R.id.tickeos_drawer).getChildAt(0) as ViewGroup
        return (0 until drawer.childCount).map { drawer.getChildAt(it) }.filterIsInstance<ListView>().single()
    }

    @Test
    fun showProductListShowsTheStoredProductsAndTheHostsDrawerAndTabBarWhoseEntriesGoToDartAndCloseTheShop() {
        var shop = openShop(navigation)
        // The product names come first, followed by the tab bar's two entries.
        assertEquals(products + listOf("Departures", "Tickets"), host.texts().take(products.size + 2))
        drawerEntries(shop)
        assertTrue(host.texts().containsAll(listOf("Menu", "Home", "Map")))

        // The second item of the tab bar's first child group is "Tickets"; tapping it closes the
        // shop and sends "Tickets" on the events channel.
        shop.requireViewById<ViewGroup>(R.id.tickeos_tab_bar).let { (it.getChildAt(0) as ViewGroup).getChildAt(1).performClick() }
        host.settle()
        assertTrue(host.top is MainActivity)
        assertEquals("de.tickeos/ticketingEvents" to "Tickets", host.dart.events.last())

        shop = openShop(navigation)
        // Drawer entry 1 is "Map" (entry 0 is "Home"); it likewise closes the shop and sends its
        // text to Dart.
        drawerEntries(shop).getChildAt(1).performClick()
        host.settle()
        assertTrue(host.top is MainActivity)
        assertEquals("de.tickeos/ticketingEvents" to "Map", host.dart.events.last())
    }

    @Test
    fun showProductShowsTheServersPriceAndBuysOnceThePaymentIsPaid() {
        val ends = mutableListOf<String>()
        TickeosLibrary.addPurchaseEventListener(object : TickeosLibraryPurchaseEventListener {
            override fun onPurchaseFinished(productBought: Boolean, ei: Boolean) { ends += "finished" }
            override fun onPurchaseInterrupted() { ends += "interrupted" }
        })
        val shop = showProduct("day-zone-a", 2)
        // The price shown, 16.00 EUR for quantity 2, comes from the server, not from the 0.0 the
        // preset carries.
        assertEquals(listOf("Day ticket", "16.00 EUR", "Buy"), host.texts().take(3))
        val buy = { shop.requireViewById<View>(R.id.tickeos_navigation_button).performClick(); host.settle() }

        // Unpaid, the purchase ends as interrupted with a message, and the server gets no order.
        buy()
        assertEquals(listOf("interrupted"), ends)
        assertTrue(host.texts().contains("The purchase was not completed."))
        assertEquals(0, server.shop.orders.size)

        PaymentAccessor.paid = true
        buy()
        // Waits for the second event and for the product screen to be gone.
        assertTrue(host.settle(10_000) { ends.size == 2 && host.top != shop })
        assertEquals(listOf("interrupted", "finished"), ends)
        val order = server.shop.orders.single()
        // The order carries the customer, the quantity and the server's total price.
        assertEquals(listOf("major", 2, "16.00"), listOf(order.username, order.quantity, order.price.toPlainString()))
        // the plug-in has closed the product (8425) and opened the list again
        assertEquals(listOf(MainActivity::class.java, TickeosActivity::class.java), host.activities.map { it.javaClass })
        assertEquals(products, shown(products[0]).let { host.texts().take(products.size) })

        // the next ticket sync (the last was at the sign-in) stores the tickets bought
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        val tickets = JSONArray(call("getValidPurchasedTickets") as String)
        // Only the order's own purchase ids are kept; quantity 2 gave two tickets with the
        // product's title.
        val bought = (0 until tickets.length()).map { tickets.getJSONObject(it) }.filter { it.getString("purchaseId") in order.purchaseIds }
        assertEquals(listOf("Day ticket", "Day ticket"), bought.map { it.getString("title") })
    }

    @Test
    fun backFromTheProductReturnsToWhereTheShopWasAfterAskingTheShownScreen() {
        // A product opened directly has no list beneath it, so back leaves the shop at once.
        back(showProduct("single", 1))
        assertTrue(host.top is MainActivity)

        val shop = openShop(emptyMap())
        val list = shop.requireViewById<ListView>(R.id.eos_ms_product_list)
        // Item 0 is "Single ticket", priced 3.50 EUR by the server.
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertEquals(listOf("Single ticket", "3.50 EUR", "Buy"), shown("EUR").let { host.texts().take(3) })
        val keeping = Screen()
        // Shows the consuming fragment on top; back reaches its onBackPressed, which keeps it
        // shown and counts one press.
        shop.eosFragmentManager.performFragmentTransaction(keeping, "Keeping")
        host.settle()
        back(shop)
        assertEquals(listOf("keeps back", 1), listOf(host.texts().first(), keeping.backs))

        // After the stack is popped to the product entry, back goes from the product to the list
        // and then out of the shop.
        shop.eosFragmentManager.popBackStack("ProductFragment")
        host.settle()
        back(shop)
        assertEquals(products, host.texts().take(products.size))
        back(shop)
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun noPurchaseIsOfferedForAPresetNotForSaleNowNorForAProductTheServerPricesNot() {
        // That preset is not for sale now: the screen shows only the unavailability text, so the
        // wait looks for that text instead of "EUR".
        val shop = showProduct("day-zone-b", 1, "not available")
        assertEquals(listOf("This product is not available."), host.texts().take(1))
        back(shop)

        // Position 4 is "Fair ticket", which the server gives no price; the price error shows and
        // the buy button is gone.
        openShop(emptyMap()).requireViewById<ListView>(R.id.eos_ms_product_list).performItemClick(null, 4, 0)
        assertEquals(listOf("Fair ticket", "The price could not be loaded."), shown("could not").let { host.texts().take(2) })
        assertEquals(View.GONE, host.top!!.requireViewById<View>(R.id.tickeos_navigation_button).visibility)
    }

    @Test
    fun dataWithoutEntriesShowsNeitherDrawerNorTabBar() {
        val shop = openShop(mapOf(
            "eosDrawerData" to mapOf("sideBarDataList" to emptyList<Any>(), "titleSideBar" to item("Menu")),
            "eosTabBarData" to mapOf("entries" to emptyList<Any>())))
        // An empty side bar list leaves out the drawer view entirely, while an empty tab list only
        // hides the tab bar.
        assertNull(shop.findViewById<View>(R.id.tickeos_drawer))
        assertEquals(View.GONE, shop.requireViewById<View>(R.id.tickeos_tab_bar).visibility)
        // With neither drawer nor tab bar, the only text besides the products is the shop's title.
        assertEquals(products + "VGN Mobile-Shop", host.texts())
    }
}
