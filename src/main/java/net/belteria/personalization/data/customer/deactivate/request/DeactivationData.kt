/*
 * Both confirmation fields default to null, so a body may carry either one, both or neither;
 * fromJson decodes such a body and answers null on any failure.
 */
package net.belteria.personalization.data.customer.deactivate.request

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

/** Confirms a deactivation with the password or the security question answer. */
@Serializable
data class DeactivationData(
    val password: String? = null,
    val securityQuestionAnswer: String? = null,
) {
    companion object {
        fun fromJson(str: String): DeactivationData? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}
