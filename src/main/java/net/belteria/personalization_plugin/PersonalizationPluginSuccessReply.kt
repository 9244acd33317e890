/*
 * Runnable that completes a Flutter method call successfully with a given JSON string.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class PersonalizationPluginSuccessReply(
    private val result: MethodChannel.Result, private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
