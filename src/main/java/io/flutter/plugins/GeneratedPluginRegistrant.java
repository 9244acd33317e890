/*
 * Adds new instances of two plug-ins to the engine's plug-in registry, in this order; every call
 * creates fresh instances.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with the engine. Flutter's activity finds this class by name.
 */
@Keep
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new net.belteria.eos_vgn_plugin.EosVgnPlugin());
    flutterEngine.getPlugins().add(new net.belteria.personalization_plugin.PersonalizationPlugin());
  }
}
