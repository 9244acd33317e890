package de.rendavia.mticket.model.login

/**
 * The header an authorization is sent in: "name: type value".
 */
data class AuthorizationHeader(val name: String, val type: String, val value: String)
