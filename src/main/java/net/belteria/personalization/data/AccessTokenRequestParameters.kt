package net.belteria.personalization.data

import kotlinx.serialization.Serializable

/** Where and as which client the OAuth2 tokens are requested. */
@Serializable
class AccessTokenRequestParameters(
    val tokenUrl: String,
    val grantType: String,
    val identifier: String,
    val secret: String,
    val redirectUrl: String,
)
