package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/** The account the server deleted, and when. */
@Serializable
data class DeleteUserProfileResponse(
    val userName: String,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val deleted: DateTime,
)
