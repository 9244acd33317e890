/*
 * Deletes one ID verification session whose id arrives as a string, then posts the JSON result to
 * the UI thread through DeleteSessionReply.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun PersonalizationPlugin.deleteIdVerificationSession(
    result: MethodChannel.Result,
    call: MethodCall
) {
    val activity = this.activity
    val perso = this.perso
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }
    // A missing "SessionId" key fails at !!, and text that is not a number fails at toLong.
    val sessionId = call.argument<String>("SessionId")!!.toLong()
    val json = perso.deleteIdVerificationSessionInfo(sessionId).toJson()
    activity.runOnUiThread(DeleteSessionReply(result, json))
}
