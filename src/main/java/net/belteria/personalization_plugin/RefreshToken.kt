/*
 * Asks perso to refresh the token and posts its JSON to the UI thread via RefreshTokenReply, or
 * reports error "1" straight away without activity or perso.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

suspend fun PersonalizationPlugin.refreshToken(result: MethodChannel.Result) {
    val activity = this.activity
    val perso = this.perso
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }
    val res = perso.refreshToken().toJson()
    activity.runOnUiThread(RefreshTokenReply(result, res))
}
