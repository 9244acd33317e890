package de.rendavia.mticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.ixvatro.VGNCompanion.MainActivity
import de.tickeos.mobile.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppHost

@RunWith(RobolectricTestRunner::class)
class TickeosActivityTest {
    private val host = AppHost().apply { launch() }

    open class Screen(private val label: String = "first", private val handlesBack: Boolean = false) : BaseFragment() {
        var backs = 0
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(inflater.context).apply { text = label }
        override fun onBackPressed(): Boolean = handlesBack.also { backs++ }
    }

    private fun item(text: String) = mapOf("text" to text)

    /**
     * showProductList through the Dart side. Until the product list exists, the shop it starts
     * (request code 176) is started again on a screen of this test.
     */
    private fun openShop(data: Map<String, Any>): TickeosActivity {
        val flutter = host.top!!
        assertEquals("", host.dart.invokeMethod("de.tickeos/ticketingMethods", "showProductList", data).value)
        val started = shadowOf(flutter).nextStartedActivityForResult
        shadowOf(host.app).nextStartedActivity
        assertEquals(176, started.requestCode)
        flutter.startActivityForResult(started.intent.putExtra(TickeosActivity.EXTRA_FRAGMENT, Screen::class.java.name), 176)
        host.settle()
        return host.top as TickeosActivity
    }

    private val navigation = mapOf(
        "eosDrawerData" to mapOf("sideBarDataList" to listOf(item("Home"), item("Map")), "titleSideBar" to item("Menu")),
        "eosTabBarData" to mapOf("entries" to listOf(item("Departures"), item("Tickets"))))

    private fun drawerEntries(shop: TickeosActivity): ListView {
        shop.requireViewById<DrawerLayout>(R.id.tickeos_drawer_layout).openDrawer(GravityCompat.START, false)
        host.settle()
        val drawer = shop.requireViewById<ViewGroup>(R.id.tickeos_drawer).getChildAt(0) as ViewGroup
        return (0 until drawer.childCount).map { drawer.getChildAt(it) }.filterIsInstance<ListView>().single()
    }

    @Test
    fun showsTheHostsDrawerAndTabBarWhoseEntriesGoToDartAndCloseTheShop() {
        var shop = openShop(navigation)
        assertEquals(listOf("first", "Departures", "Tickets"), host.texts().take(3))
        drawerEntries(shop)
        assertTrue(host.texts().containsAll(listOf("Menu", "Home", "Map")))

        shop.requireViewById<ViewGroup>(R.id.tickeos_tab_bar).let { (it.getChildAt(0) as ViewGroup).getChildAt(1).performClick() }
        host.settle()
        assertTrue(host.top is MainActivity)
        assertEquals("de.tickeos/ticketingEvents" to "Tickets", host.dart.events.last())

        shop = openShop(navigation)
        drawerEntries(shop).getChildAt(1).performClick()
        host.settle()
        assertTrue(host.top is MainActivity)
        assertEquals("de.tickeos/ticketingEvents" to "Map", host.dart.events.last())
    }

    @Test
    fun dataWithoutEntriesShowsNeitherDrawerNorTabBar() {
        val shop = openShop(mapOf(
            "eosDrawerData" to mapOf("sideBarDataList" to emptyList<Any>(), "titleSideBar" to item("Menu")),
            "eosTabBarData" to mapOf("entries" to emptyList<Any>())))
        assertNull(shop.findViewById<View>(R.id.tickeos_drawer))
        assertEquals(View.GONE, shop.requireViewById<View>(R.id.tickeos_tab_bar).visibility)
        assertEquals(listOf("first", "VGN Mobile-Shop"), host.texts())
    }

    @Test
    fun backAsksTheShownScreenThenReturnsToThePreviousOneAndClosesOnTheFirst() {
        val shop = openShop(emptyMap())
        val keeping = Screen("keeps back", handlesBack = true)
        shop.eosFragmentManager.performFragmentTransaction(keeping, "Keeping")
        shop.eosFragmentManager.performFragmentTransaction(Screen("second"), "Second")
        host.settle()
        shop.onBackPressedDispatcher.onBackPressed()
        host.settle()
        assertEquals("keeps back", host.texts().first())
        shop.onBackPressedDispatcher.onBackPressed()
        host.settle()
        assertEquals(listOf("keeps back", 1), listOf(host.texts().first(), keeping.backs))

        shop.eosFragmentManager.popBackStack("Screen")
        host.settle()
        assertEquals("first", host.texts().first())
        shop.onBackPressedDispatcher.onBackPressed()
        host.settle()
        assertTrue(host.top is MainActivity)
    }
}
