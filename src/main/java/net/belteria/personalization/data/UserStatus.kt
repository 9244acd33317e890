package net.belteria.personalization.data

import kotlinx.serialization.Serializable
import net.belteria.personalization.enums.Status
import net.belteria.personalization.serializers.StatusSerializer

/** The account's state and its marketing consent as the server keeps them. */
@Serializable
data class UserStatus(
    @Serializable(with = StatusSerializer::class)
    val status: Status,
    val marketingConsent: String? = null,
)
