/*
 * Registers a Profile for a channel by POSTing it to the channel's Registration path and reads the
 * reply as a single String. It is the unauthenticated counterpart of
 * NotificationProfileUpdateRequest, which targets the same path.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.JsonPostHttpRequest
import net.belteria.push.data.Profile

class NotificationProfileRegistrationRequest(
    channel: String,
    payload: Profile
)
    : JsonPostHttpRequest<Profile, String>(payload) {

    /**
     * Identical to the path that NotificationProfileUpdateRequest uses; only the HTTP method and
     * auth differ.
     */
    override val path =  "/Registration/$channel/Profile"
    override val logTag: String  = "NotificationProfileRegistrationRequest"

    override val payloadSerializer: KSerializer<Profile> get() = Profile.serializer()
    override val responseSerializer: KSerializer<String> get() = String.serializer()

    /**
     * No auth parameter exists, so this call always goes out without credentials.
     */
    suspend fun run(baseUrl: String): BelteriaHttpResult<String> {
        val url = baseUrl + path

        return this.run(
            fullUrl = url,
            headers = null,
            auth = null
        )
    }
}
