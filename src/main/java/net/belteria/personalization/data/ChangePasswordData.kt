/*
 * The password change request and the server's answer, as JSON classes; the answer's timestamp is
 * read as ISO 8601.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.personalization.util.jsonPersonalizationParser

@Serializable
data class ChangePasswordData(
    val oldPassword: String,
    val newPassword: String,
) {
    companion object {
        fun fromJson(str: String): ChangePasswordData? {
            // Any failure, whether malformed JSON or a missing field, returns null, so callers
            // cannot tell the causes apart.
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}

/** When the server took the new password. */
@Serializable
data class ChangePasswordDataResult(
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val passwordChanged: DateTime,
)
