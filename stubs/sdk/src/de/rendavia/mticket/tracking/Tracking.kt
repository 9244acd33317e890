// Stand-in for the tracking SDK the ticket shop reports to (not part of this project): the events
// go to the Android log.
package de.rendavia.mticket.tracking

import android.util.Log

class Tracking private constructor() {

    fun trackButtonEvent(name: String) {
        Log.i(TAG, "button: $name")
    }

    fun trackErrorEvent(category: String, message: String) {
        Log.i(TAG, "error in $category: $message")
    }

    companion object {
        private const val TAG = "Tracking"
        private val tracker = Tracking()

        @JvmStatic
        fun getTracker(): Tracking = tracker
    }
}
