package de.rendavia.mobileservice.core

/**
 * One auth header: its name (e.g. "Authorization") and its value.
 */
data class AuthHeader(val name: String, val value: String)
