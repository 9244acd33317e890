/*
 * Changes an existing Profile on a channel with an authenticated PATCH to the same Registration
 * path used for registration. The server's reply is decoded as a String.
 */
package net.belteria.push.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.JsonPatchHttpRequest
import net.belteria.push.data.Profile

class NotificationProfileUpdateRequest(
    channel: String,
    payload: Profile
): JsonPatchHttpRequest<Profile, String>(payload) {

    override val path =  "/Registration/$channel/Profile"
    override val logTag: String  = "NotificationProfileUpdateRequest"

    override val payloadSerializer: KSerializer<Profile>
    get() = Profile.serializer()

    override val responseSerializer: KSerializer<String>
    get() = String.serializer()

    /**
     * Unlike the registration request, this needs a BelteriaAuth, which is forwarded unchanged
     * together with null headers to the inherited full-URL run.
     */
    suspend fun run(baseUrl: String, auth: BelteriaAuth): BelteriaHttpResult<String> {
        val url = baseUrl + path

        return this.run(
            fullUrl = url,
            headers = null,
            auth = auth
        )
    }
}
