/*
 * Carries a security question change as JSON; fromJson turns any decode failure, such as malformed
 * text or a missing newValue or password, into null instead of an exception.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

/** A new security question answer; the old one (if one is set) and the password confirm it. */
@Serializable
data class ChangeSecurityQuestionParameter(
    val oldValue: String? = null,
    val newValue: String,
    val password: String,
) {
    companion object {
        fun fromJson(str: String): ChangeSecurityQuestionParameter? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}
