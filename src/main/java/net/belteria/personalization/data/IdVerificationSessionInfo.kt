/*
 * Holds one identity verification session record and turns it to and from JSON through the shared
 * personalization parser, so both directions use the same format settings, including ISO 8601 text
 * for the last-modified time.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.personalization.util.jsonPersonalizationParser

@Serializable
data class IdVerificationSessionInfo(
    val id: Long,
    val sessionStatus: String,
    val documentType: String,
    val submittedDocumentType: String?,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val lastModified: DateTime
) {
    companion object {

        fun fromJson(str: String): IdVerificationSessionInfo? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }

    fun toJson() = jsonPersonalizationParser.encodeToString(serializer(), this)
}
