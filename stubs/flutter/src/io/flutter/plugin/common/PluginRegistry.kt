// Stand-in for the Flutter embedding (not part of this project): the listener through which an
// activity-aware plug-in receives the results of activities it started.
package io.flutter.plugin.common

import android.content.Intent

interface PluginRegistry {
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
