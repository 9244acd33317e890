/*
 * Runnable that hands the serialized change-password status to Flutter as a successful method
 * result.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class PersonalizationPluginChangePasswordReply(
    private val result: MethodChannel.Result, private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
