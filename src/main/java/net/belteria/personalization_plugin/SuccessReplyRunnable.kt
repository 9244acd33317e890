/*
 * Runnable that sends a JSON string as a channel success reply when run.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

internal class SuccessReplyRunnable(
    private val result: MethodChannel.Result,
    private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
