/*
 * Builds a request through JsonDeleteHttpRequest that sends a JSON array of Long values to the
 * channel's Service subscription path. No response serializer is given, so run returns an untyped
 * result.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.JsonDeleteHttpRequest

class UnSubscribeLineRequest(channel: String, payload: List<Long>): JsonDeleteHttpRequest(payload) {
    /**
     * Declared var, unlike the sibling requests, so a caller may reassign it before run reads it.
     */
    override var path = "/Subscription/$channel/Service"
    override val logTag = "UnsubscribeLineRequest"

    override fun getPayloadSerializer(): KSerializer<List<Long>> {
        return ListSerializer(Long.serializer())
    }

    override fun getResponseSerializer(): KSerializer<*>? {
        return null
    }

    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<*> {
        return super.run(baseUrl + path, null, auth)
    }
}
