/*
 * The authorize reply; every field defaults to null, so a reply that omits any of them still
 * decodes.
 */
package de.rendavia.mobileservice.tconnect.dto

import kotlinx.serialization.Serializable

@Serializable
data class TConnectAuthorizeResponseDto(
    val accessToken: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
