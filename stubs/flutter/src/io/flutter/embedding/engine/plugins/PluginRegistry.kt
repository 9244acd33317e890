// Stand-in for the Flutter embedding (not part of this project): the engine's set of plug-ins.
// Adding one attaches it to the engine and, while an activity is attached, to that activity.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(private val engine: FlutterEngine) {
    private val plugins = mutableListOf<FlutterPlugin>()
    private val binding = FlutterPlugin.FlutterPluginBinding(
        engine.context.applicationContext, engine, engine.dartExecutor)
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * Flutter's registry ignores a second plug-in of a class already added, but this one adds it
     * and attaches it again.
     */
    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun has(pluginClass: Class<out FlutterPlugin>): Boolean = plugins.any { pluginClass.isInstance(it) }

    fun attachToActivity(activity: Activity): ActivityPluginBinding {
        val activityBinding = ActivityPluginBinding(activity)
        this.activityBinding = activityBinding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
        return activityBinding
    }

    fun detachFromActivity() {
        activityBinding = null
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
