/*
 * Changes a user's security question for a method-channel call: after the setup check it decodes
 * the parameter JSON and the user property id, awaits the library call, and replies with the
 * result's JSON.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import net.belteria.personalization.data.ChangeSecurityQuestionParameter
import net.belteria.personalization.data.LibResult

internal suspend fun PersonalizationPlugin.handleChangeSecurityQuestion(
    result: MethodChannel.Result,
    call: MethodCall
) {
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }

    // A missing argument, or null from fromJson, throws NullPointerException, which the plug-in
    // answers with an error.
    val changeSecurityQuestionParameter = ChangeSecurityQuestionParameter
        .fromJson(call.argument("changeSecurityQuestionParameterAsJson")!!)!!
    val userPropertyId = call.argument<String>("userPropertyId")!!

    val libResult: LibResult<*> =
        perso!!.changeSecurityQuestion(userPropertyId, changeSecurityQuestionParameter)
    val libResultAsJson = libResult.toJson()

    // Flutter expects channel replies on the platform main thread, so success is posted there
    // rather than sent from the coroutine.
    activity!!.runOnUiThread {
        result.success(libResultAsJson)
    }
}
