/*
 * Holds the new user name with the confirming password, decoded by fromJson, which answers null on
 * any failure; ChangeUserNameResult carries the name the server reports back after the change.
 */
package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

@Serializable
data class ChangeUserNameData(
    val newUserName: String,
    val password: String,
) {
    companion object {
        fun fromJson(str: String): ChangeUserNameData? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}

/** The user name the server now holds. */
@Serializable
data class ChangeUserNameResult(
    val userName: String,
)
