package de.rendavia.mticket

import androidx.appcompat.app.AppCompatActivity

/**
 * The ticket shop's activity.
 */
class TickeosActivity : AppCompatActivity() {

    /**
     * Asked first when back is pressed; answers true when it has handled it.
     */
    interface OnBackPressedListener {
        fun onBackPressed(): Boolean
    }
}
