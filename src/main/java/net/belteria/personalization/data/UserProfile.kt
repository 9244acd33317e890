/*
 * Every field defaults to null, so JSON that omits some of them still decodes; fromJson answers
 * null rather than throwing when the text is not valid JSON or the parser rejects it.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

/** The customer's profile; id is the profile's (user property) id. */
@Serializable
data class UserProfile(
    val id: String? = null,
    val userName: String? = null,
    val email: String? = null,
    val title: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String? = null,
) {
    companion object {
        fun fromJson(str: String): UserProfile? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}
