// Stand-in for the Flutter embedding (not part of this project): the activity a plug-in is
// attached to, and the activity-result listeners it registers there.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.PluginRegistry

/**
 * Holds only result listeners, whereas Flutter's binding also offers permission, new-intent and
 * lifecycle hooks.
 */
class ActivityPluginBinding(val activity: Activity) {
    private val resultListeners = mutableListOf<PluginRegistry.ActivityResultListener>()

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
        resultListeners.add(listener)
    }

    fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
        resultListeners.remove(listener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        resultListeners.toList().map { it.onActivityResult(requestCode, resultCode, data) }.any { it }
}
