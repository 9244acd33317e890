/*
 * Runnable that hands the user profile JSON to the channel result as success when run.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class UserProfileReply(
    private val result: MethodChannel.Result,
    private val json: String
) : Runnable {
    override fun run() {
        result.success(json)
    }
}
