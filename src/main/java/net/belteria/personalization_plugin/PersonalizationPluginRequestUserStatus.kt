/*
 * Requests the current user status from perso and returns it to Flutter as a JSON string, replying
 * on the UI thread.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class PersonalizationPluginRequestUserStatus(
    private val plugin: PersonalizationPlugin,
    private val result: MethodChannel.Result,
    private val owner: PersonalizationPlugin
) {

    suspend fun run() {
        // Error code "1" covers a missing activity or perso, and it is sent without switching
        // threads.
        if (plugin.activity == null || plugin.perso == null) {
            result.error(
                "1",
                "PersonalizationPlugin is not initialized",
                null
            )
        } else {

            val status = owner.perso!!.requestUserStatus()
            val json = status.toJson()
            plugin.activity!!.runOnUiThread(
                PersonalizationPluginRequestUserStatusReply(result, json)
            )
        }
    }
}
