/*
 * Pairs a client id with token result parameters so they can be encoded as JSON.
 */
package net.belteria.personalization.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class LoginParameters(
    @SerialName("clientID") val clientId: String,
    val tokenResultParameters: TokenResultParameters
) {
    fun toJson(): String {
        // Uses the default Json instance, and clientId is written under the key clientID.
        return Json.encodeToString(serializer(), this)
    }
}
