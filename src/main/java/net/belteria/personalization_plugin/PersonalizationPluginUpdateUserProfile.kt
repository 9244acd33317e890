/*
 * Parses a profile from the call's profileAsJson argument and updates it for userId through perso,
 * then returns the status to Flutter as JSON on the UI thread.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import net.belteria.personalization.data.UserProfile

class PersonalizationPluginUpdateUserProfile(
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
            // The !! operators make a missing profileAsJson or a null parse throw, whereas a
            // missing userId just becomes an empty string.
            val userProfile = UserProfile.fromJson(call.argument("profileAsJson")!!)!!
            val userId = call.argument<String>("userId") ?: ""

            val status = owner.perso!!.updateUserProfile(userId, userProfile)
            val json = status.toJson()
            plugin.activity!!.runOnUiThread(
                PersonalizationPluginUpdateUserProfileReply(result, json)
            )
        }
    }
}
