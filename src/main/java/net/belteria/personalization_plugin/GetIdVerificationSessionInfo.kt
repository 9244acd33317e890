/*
 * Fetches ID verification session info for one session, or for all sessions when no SessionId is
 * given, and posts the JSON to the UI thread through SessionInfoReply.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun PersonalizationPlugin.getIdVerificationSessionInfo(
    result: MethodChannel.Result,
    call: MethodCall
) {
    val activity = this.activity
    val perso = this.perso
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }
    // Without a session id, all stored sessions are returned
    val sessionId = call.argument<String>("SessionId")?.toLong()
    // An id that is present but not numeric throws in toLong above instead of falling back to the
    // full list.
    val sessionInfos = if (sessionId != null) {
        perso.getIdVerificationSessionInfo(sessionId)
    } else {
        perso.getIdVerificationSessionInfos()
    }
    activity.runOnUiThread(SessionInfoReply(result, sessionInfos.toJson()))
}
