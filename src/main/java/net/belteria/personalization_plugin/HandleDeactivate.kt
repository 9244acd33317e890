/*
 * Deactivates the customer: decodes DeactivationData from the call's JSON argument, awaits the
 * library's postCustomerDeactivate, and sends the result's JSON back on the activity's UI thread.
 */
package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import net.belteria.personalization.data.LibResult
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData

internal suspend fun PersonalizationPlugin.handleDeactivate(
    result: MethodChannel.Result,
    call: MethodCall
) {
    // Error code 1 is returned before any argument is read, so an uninitialised plug-in never
    // touches the call.
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }

    val deactivationData = DeactivationData.fromJson(call.argument("DeactivationDataAsJson")!!)!!

    val libResult: LibResult<*> = perso!!.postCustomerDeactivate(deactivationData)
    val libResultAsJson = libResult.toJson()

    activity!!.runOnUiThread {
        result.success(libResultAsJson)
    }
}
