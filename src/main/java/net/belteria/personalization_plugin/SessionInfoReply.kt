/*
 * Runnable that reports session info JSON, for one session or all, as success when run.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class SessionInfoReply(
    private val result: MethodChannel.Result,
    private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
