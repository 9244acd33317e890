/*
 * Creates a profile from a provider name and an ID token passed over the method channel, awaits
 * the library's postCreateProfile, and returns its JSON result to Dart on the UI thread.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import net.belteria.personalization.data.LibResult

internal suspend fun PersonalizationPlugin.handleCreateProfile(
    result: MethodChannel.Result,
    call: MethodCall
) {
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }

    // If either argument is missing, this throws NullPointerException.
    val provider = call.argument<String>("provider")!!
    val idToken = call.argument<String>("idToken")!!

    val libResult: LibResult<*> = perso!!.postCreateProfile(provider, idToken)
    val libResultAsJson = libResult.toJson()

    activity!!.runOnUiThread {
        result.success(libResultAsJson)
    }
}
