/*
 * Hosts the shop's screens in one fragment container. onCreate builds the screen-stack manager and
 * navigation controller that every screen reaches through this activity, mounts the host app's
 * drawer and tab bar when supplied, routes back presses to the shown screen before the stack, and
 * on a fresh start adds the first screen.
 */
package de.rendavia.mticket

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import de.tickeos.mobile.android.R

/**
 * The ticket shop's activity. It shows one screen (a fragment) at a time, the first named by
 * [EXTRA_FRAGMENT] (the product list when none is named), and, when the host app handed them in,
 * its navigation drawer and tab bar.
 */
class TickeosActivity : AppCompatActivity() {

    /**
     * Asked first when back is pressed; answers true when it has handled it.
     */
    interface OnBackPressedListener {
        fun onBackPressed(): Boolean
    }

    /**
     * Set in onCreate before any screen is added; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eosFragmentManager: EosFragmentManager
        private set

    lateinit var navigationController: NavigationController
        private set

    private var drawerToggle: ActionBarDrawerToggle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0, 0 suppresses the enter animation.
        if (!TickeosLibrary.animationOnActivityChange) overridePendingTransition(0, 0)
        setContentView(R.layout.eos_ms_activity_tickeos)
        eosFragmentManager = EosFragmentManager(this)
        navigationController = NavigationController(this)

        val drawerLayout = requireViewById<DrawerLayout>(R.id.tickeos_drawer_layout)
        val drawer = requireViewById<ViewGroup>(R.id.tickeos_drawer)
        val drawerHandler = TickeosLibrary.navigationDrawerHandler
        val drawerView = drawerHandler?.getDrawerView(this, drawerLayout)
        // Both a handler and a non-null view are needed; otherwise the drawer container is removed
        // from the layout, leaving only the content.
        if (drawerHandler != null && drawerView != null) {
            drawer.addView(drawerView)
            drawerToggle = drawerHandler.getActionBarDrawerToggle(this, drawerLayout).also {
                drawerLayout.addDrawerListener(it)
                // With the home button shown, taps on it reach onOptionsItemSelected, which hands
                // them to the toggle.
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                it.syncState()
            }
        } else {
            drawerLayout.removeView(drawer)
        }
        // The tab bar container is made visible only when the handler returns a view.
        TickeosLibrary.tabBarHandler?.getTabBarView(this)?.let {
            requireViewById<ViewGroup>(R.id.tickeos_tab_bar).apply {
                addView(it)
                visibility = View.VISIBLE
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val shown = supportFragmentManager.findFragmentById(R.id.tickeos_fragment_container)
                // A BaseFragment answers false by default, so back falls through to the stack: the
                // previous screen, or finish on the first.
                if (shown is OnBackPressedListener && shown.onBackPressed()) return
                eosFragmentManager.popBackStackOrFinishActivity()
            }
        })

        // After recreation the fragment manager restores the screens and back stack itself; adding
        // the first screen again would stack a duplicate.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(EXTRA_FRAGMENT) ?: PRODUCT_LIST_FRAGMENT
            // The name must be a Fragment class with a public no-argument constructor, or
            // instantiation throws.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            // The simple class name becomes tag and back-stack name, e.g. ProductListFragment for
            // the default screen.
            eosFragmentManager.performFragmentTransaction(fragment, fragment.javaClass.simpleName)
        }
    }

    /**
     * Without a drawer every item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle?.onOptionsItemSelected(item) == true || super.onOptionsItemSelected(item)

    override fun finish() {
        super.finish()
        // Called after super.finish() so the exit animation is suppressed as well.
        if (!TickeosLibrary.animationOnActivityChange) overridePendingTransition(0, 0)
    }

    companion object {
        /** The class name of the first screen (a fragment); the product list when absent. */
        const val EXTRA_FRAGMENT = "de.rendavia.mticket.TickeosActivity.FRAGMENT"

        /** The arguments (a Bundle) of the first screen. */
        const val EXTRA_ARGUMENTS = "de.rendavia.mticket.TickeosActivity.ARGUMENTS"

        /** The first screen when the intent names none. */
        const val PRODUCT_LIST_FRAGMENT = "de.rendavia.mticket.fragment.productlist.ProductListFragment"

        /**
         * Opens the shop on [fragment] with [arguments], started by [activity] for a result under
         * [requestCode], which it returns.
         */
        @JvmStatic
        fun start(activity: Activity, fragment: Class<out Fragment>, arguments: Bundle?, requestCode: Int): Int {
            val intent = Intent(activity, TickeosActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.name)
                .putExtra(EXTRA_ARGUMENTS, arguments)
            activity.startActivityForResult(intent, requestCode)
            // Handing back the request code lets callers such as showLoginScreen return it, e.g.
            // 4201.
            return requestCode
        }
    }
}
