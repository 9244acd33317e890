package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import net.belteria.personalization.data.ChangePasswordData

class PersonalizationPluginChangePassword(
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
            // Throws if changePasswordDataAsJson is missing or fromJson yields null; the plug-in
            // answers that with an error, and only the uninitialized case with code "1".
            val changePasswordData =
                ChangePasswordData.fromJson(call.argument("changePasswordDataAsJson")!!)!!

            val status = owner.perso!!.changePassword(changePasswordData)
            val json = status.toJson()
            // The reply is posted to the UI thread.
            plugin.activity!!.runOnUiThread(
                PersonalizationPluginChangePasswordReply(result, json)
            )
        }
    }
}
