/*
 * Carries request settings and converts them to and from JSON through the shared
 * jsonPersonalizationParser, so both directions use one configuration.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

@Serializable
data class MainRequestParameters(
    val baseUrl: String,
    val client: String,
    val createProfileUrl: String? = null,
    val accessTokenRequestParameters: AccessTokenRequestParameters
) {
    fun toJson(): String {
        return jsonPersonalizationParser.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJson(str: String): MainRequestParameters? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
