/*
 * Base for the shop's screens: it reaches the host activity's screen stack and navigation bar, and
 * resets both before each screen's own setup on resume.
 */
package de.rendavia.mticket

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A screen of the ticket shop, shown in a [TickeosActivity].
 */
open class BaseFragment : Fragment(), TickeosActivity.OnBackPressedListener {

    /**
     * Throws when detached or hosted by another activity, so the properties below hold only while
     * attached to a TickeosActivity.
     */
    private val tickeosActivity: TickeosActivity get() = requireActivity() as TickeosActivity

    val eosFragmentManager: EosFragmentManager get() = tickeosActivity.eosFragmentManager

    val navigationController: NavigationController get() = tickeosActivity.navigationController

    /** Whether the screen needs a signed-in customer. */
    open fun isAuthenticationRequired(): Boolean = false

    /** Sets the headline and navigation button of the screen each time it comes to the front. */
    protected open fun setupNavigation() {
    }

    override fun onResume() {
        super.onResume()
        // Reset comes first so a screen that sets nothing shows the default headline and no
        // button, never the previous screen's.
        navigationController.reset()
        setupNavigation()
    }

    /** False leaves back to the activity: the previous screen, or closing the shop. */
    override fun onBackPressed(): Boolean = false

    /** The arguments of the screen, made when it has none yet. */
    fun initArguments(): Bundle = arguments ?: Bundle().also { arguments = it }

    fun popBackStackOrFinishActivity() {
        eosFragmentManager.popBackStackOrFinishActivity()
    }
}
