/*
 * Deletes a user profile using the name and password from the method call, then returns perso's
 * resulting status to Flutter as JSON on the UI thread.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PersonalizationPluginDeleteUserProfile(
    private val plugin: PersonalizationPlugin,
    private val result: MethodChannel.Result,
    private val call: MethodCall,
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

            // A missing name or password becomes an empty string, so the delete is still attempted
            // rather than rejected here.
            val name = call.argument<String>("name") ?: ""
            val password = call.argument<String>("password") ?: ""
            val status = owner.perso!!.deleteUserProfile(name, password)
            val json = status.toJson()
            plugin.activity!!.runOnUiThread(
                PersonalizationPluginDeleteUserProfileReply(result, json)
            )
        }
    }
}
