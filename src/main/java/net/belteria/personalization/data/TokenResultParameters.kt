package net.belteria.personalization.data

import kotlinx.serialization.Serializable

/** The tokens of a login and the end of the access token's validity. */
@Serializable
data class TokenResultParameters(
    val token: String? = null,
    val idToken: String? = null,
    val refreshToken: String? = null,
    val validToInSecondsSince1970: Long,
)
