/*
 * Sets the activity title and its single navigation button, looking the button up anew on each
 * access.
 */
package de.rendavia.mticket

import android.view.View
import android.widget.Button
import de.tickeos.mobile.android.R

/**
 * The headline and the navigation button (below the screen) of a [TickeosActivity], set up by
 * each screen in [BaseFragment.setupNavigation].
 */
class NavigationController(private val activity: TickeosActivity) {

    /**
     * requireViewById throws when the layout lacks the button.
     */
    private val button: Button get() = activity.requireViewById(R.id.tickeos_navigation_button)

    fun setHeadline(headline: Int) {
        activity.setTitle(headline)
    }

    /** The button shows [text] and tells [listener] when tapped. */
    fun updateButton(text: String, listener: View.OnClickListener) {
        // Leaves visibility untouched; show() must follow for the button to appear after reset()
        // hid it.
        button.text = text
        button.setOnClickListener(listener)
    }

    fun show() {
        button.visibility = View.VISIBLE
    }

    /** The shop's headline and no button, as before a screen sets them up. */
    fun reset() {
        activity.setTitle(R.string.eos_ms_tickeos_app_name)
        button.visibility = View.GONE
        // Dropping the listener releases the previous screen's handler.
        button.setOnClickListener(null)
    }
}
