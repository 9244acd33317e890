package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun PersonalizationPlugin.createIdVerificationSession(
    result: MethodChannel.Result,
    call: MethodCall
) {
    // Copied to locals so the null check below smart-casts both.
    val activity = this.activity
    val perso = this.perso
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }
    // Sent as a string; a missing or non-numeric value throws, which the plug-in answers with an
    // error.
    val documentType = call.argument<String>("documentType")!!
    val res = perso.createIdVerificationSession(documentType.toInt()).toJson()
    // Replies go on the platform thread.
    activity.runOnUiThread(ResultReply(result, res))
}
