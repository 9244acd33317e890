/*
 * Wraps the activity's fragment manager to push screens with one back-stack entry each and to pop
 * them, finishing the activity whenever the stack runs empty, whether by popping to nothing or by
 * going back on the only screen.
 */
package de.rendavia.mticket

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.tickeos.mobile.android.R

/**
 * The screens of a [TickeosActivity]: each is put on its back stack under a name (its tag), the
 * first one included, so that going back from the first screen closes the activity.
 */
class EosFragmentManager(private val activity: TickeosActivity) {

    private val fragmentManager: FragmentManager get() = activity.supportFragmentManager

    init {
        // A screen popped together with the one before it (the TICKeos Connect page with the
        // login that led to it) leaves none: the activity closes.
        fragmentManager.addOnBackStackChangedListener {
            if (fragmentManager.backStackEntryCount == 0) activity.finish()
        }
    }

    /** Shows [fragment] in place of the current screen; back returns to the current one. */
    fun performFragmentTransaction(fragment: Fragment, tag: String) {
        // commit() runs asynchronously; the tag doubles as the back-stack name that
        // popBackStack(name) looks up.
        fragmentManager.beginTransaction()
            .replace(R.id.tickeos_fragment_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun popBackStack() {
        fragmentManager.popBackStack()
    }

    /** Returns to the screen put on the back stack under [name]. */
    fun popBackStack(name: String) {
        // Flag 0 keeps the named entry on top, popping only those above it.
        fragmentManager.popBackStack(name, 0)
    }

    /** Returns to the previous screen, or closes the activity on its first screen. */
    fun popBackStackOrFinishActivity() {
        // Example: with ProductList and Product on the stack (count 2) Product is popped; with
        // ProductList alone (count 1) the activity finishes instead.
        if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()
        } else {
            activity.finish()
        }
    }
}
