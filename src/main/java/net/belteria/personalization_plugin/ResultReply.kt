/*
 * Runnable that reports a stored JSON string as success, used for newly created verification
 * sessions.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class ResultReply(
    private val result: MethodChannel.Result,
    private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
