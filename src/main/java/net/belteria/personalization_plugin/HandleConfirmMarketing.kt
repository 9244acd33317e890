package net.belteria.personalization_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import net.belteria.personalization.data.LibResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData

internal suspend fun PersonalizationPlugin.handleConfirmMarketing(
    result: MethodChannel.Result,
    call: MethodCall
) {
    if (activity == null || perso == null) {
        result.error("1", "PersonalizationPlugin is not initialized", null)
        return
    }

    // If "MarketingDataAsJson" is missing or fromJson returns null, this throws
    // NullPointerException, which the plug-in answers with an error.
    val marketingData = MarketingData.fromJson(call.argument("MarketingDataAsJson")!!)!!

    val libResult: LibResult<*> = perso!!.postConfirmMarketing(marketingData)
    val libResultAsJson = libResult.toJson()

    // The library call may end off the main thread, where Flutter needs the reply.
    activity!!.runOnUiThread {
        result.success(libResultAsJson)
    }
}
