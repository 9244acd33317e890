/*
 * Sign-in body: username and password wrapped in a credentials object.
 */
package de.rendavia.mobileservice.login.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDto(val credentials: LoginCredentialsDto)

@Serializable
data class LoginCredentialsDto(val username: String, val password: String)
