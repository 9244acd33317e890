package de.rendavia.mobileservice.login.dto

import kotlinx.serialization.Serializable

/**
 * The authorizations the signed-in customer sends from now on, one header each.
 */
@Serializable
data class LoginResponseDto(val authorizationTypes: List<AuthorizationTypeDto>)

/**
 * A header "name: type value", e.g. "Authorization: TICKeos 3f2a...".
 */
@Serializable
data class AuthorizationTypeDto(val name: String, val type: String, val value: String)
