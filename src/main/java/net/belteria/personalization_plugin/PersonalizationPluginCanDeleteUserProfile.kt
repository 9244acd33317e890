/*
 * Asks perso whether the user profile can be deleted and returns that status to Flutter as JSON,
 * or error code "1" when the plugin is not initialized.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

class PersonalizationPluginCanDeleteUserProfile(
    private val plugin: PersonalizationPlugin,
    private val result: MethodChannel.Result,
    private val owner: PersonalizationPlugin
) {
    suspend fun run() {
        if (plugin.activity == null || plugin.perso == null) {
            result.error(
                "1",
                "PersonalizationPlugin is not initialized",
                null
            )
        } else {
            val status = owner.perso!!.canDeleteUserProfile()
            val json = status.toJson()
            // Only the success reply is posted to the main thread through the activity.
            plugin.activity!!.runOnUiThread(
                PersonalizationPluginCanDeleteUserProfileReply(result, json)
            )
        }
    }
}
