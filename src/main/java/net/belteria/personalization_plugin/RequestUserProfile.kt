/*
 * Requests the user profile from perso and posts its JSON to the UI thread via UserProfileReply,
 * or reports error "1" straight away without activity or perso.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

suspend fun PersonalizationPlugin.requestUserProfile(result: MethodChannel.Result) {
    val activity = this.activity
    val perso = this.perso
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }
    val profile = perso.requestUserProfile().toJson()
    activity.runOnUiThread(UserProfileReply(result, profile))
}
