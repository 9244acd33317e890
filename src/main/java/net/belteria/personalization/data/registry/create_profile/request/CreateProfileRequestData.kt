package net.belteria.personalization.data.registry.create_profile.request

import kotlinx.serialization.Serializable

/** Creates the profile of the account the id token names, as known to the identity provider. */
@Serializable
data class CreateProfileRequestData(
    val idToken: String,
    val provider: String?,
)
