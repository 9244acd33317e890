/*
 * Serves one method-channel request to rename a user: after a readiness check it decodes the JSON
 * argument, awaits perso's changeUserName and replies with the serialized LibResult.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import net.belteria.personalization.data.ChangeUserNameData
import net.belteria.personalization.data.LibResult

class ChangeUserNameCall(
    private val result: MethodChannel.Result,
    private val call: MethodCall,
    private val plugin: PersonalizationPlugin
) {

    suspend operator fun invoke() {
        // Error code "1" is sent when either dependency is missing, and nothing else runs.
        if (plugin.activity == null || (plugin.perso == null)) {
            result.error("1", "PersonalizationPlugin is not initialized", null)
            return
        }

        val changeUserNameDataAsJson =
            call.argument<String>("changeUserNameDataAsJson")!!

        // A missing argument or a null from fromJson throws NullPointerException rather than
        // sending an error reply.
        val changeUserNameData: ChangeUserNameData = ChangeUserNameData.fromJson(changeUserNameDataAsJson)!!
        val response: LibResult<*> = plugin.perso!!.changeUserName(changeUserNameData)
        plugin.activity!!.runOnUiThread(SuccessReplyRunnable(result, response.toJson()))
    }
}
