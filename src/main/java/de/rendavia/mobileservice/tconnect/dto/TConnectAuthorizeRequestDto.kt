package de.rendavia.mobileservice.tconnect.dto

import kotlinx.serialization.Serializable

/**
 * The code the TICKeos-Connect server handed back for serverId, with the PKCE verifier if the
 * server uses PKCE.
 */
@Serializable
data class TConnectAuthorizeRequestDto(
    val serverId: String,
    val requestCode: String?,
    val verifier: String?
)
