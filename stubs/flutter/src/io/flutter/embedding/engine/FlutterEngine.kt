// Stand-in for the Flutter embedding (not part of this project): the engine holds the Dart side
// (here the DartExecutor stand-in, no Dart VM) and the registry of plug-ins.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.PluginRegistry

class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(this)

    /**
     * Only detaches the plug-ins, whereas Flutter's destroy also shuts down the engine itself.
     */
    fun destroy() {
        plugins.removeAll()
    }
}
