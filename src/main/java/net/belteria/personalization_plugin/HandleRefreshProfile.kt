/*
 * Refreshes the profile through the library and replies with the result as JSON on the UI thread;
 * it needs no call arguments, only the reply, and fails with code 1 when the plug-in is not set
 * up.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodChannel

import net.belteria.personalization.data.LibResult

internal suspend fun PersonalizationPlugin.handleRefreshProfile(
    result: MethodChannel.Result
) {
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }

    val libResult: LibResult<*> = perso!!.refreshProfile()
    val libResultAsJson = libResult.toJson()

    activity!!.runOnUiThread {
        result.success(libResultAsJson)
    }
}
