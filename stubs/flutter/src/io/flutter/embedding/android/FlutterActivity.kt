// Stand-in for the Flutter embedding (not part of this project): the activity that shows a Flutter
// UI. As Flutter does, it creates the engine, registers the app's plug-ins through
// io.flutter.plugins.GeneratedPluginRegistrant (found by name), attaches the activity-aware ones
// to itself and hands activity results to them. The UI itself is the Dart side's: none is drawn.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set
    private var activityBinding: ActivityPluginBinding? = null

    /** The intents that reached this activity through onNewIntent. */
    val receivedIntents = mutableListOf<Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        activityBinding = flutterEngine.plugins.attachToActivity(this)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        runCatching { Class.forName("io.flutter.plugins.GeneratedPluginRegistrant") }.getOrNull()
            ?.getMethod("registerWith", FlutterEngine::class.java)
            ?.invoke(null, flutterEngine)
    }

    /**
     * Only records the intent, whereas Flutter's activity also passes it on to the plug-ins'
     * new-intent listeners, which this stub does not have.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receivedIntents.add(intent)
    }

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        activityBinding?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        flutterEngine.plugins.detachFromActivity()
        flutterEngine.destroy()
        super.onDestroy()
    }
}
