package de.rendavia.mticket.exception

/**
 * A request that needs a signed-in customer, made without one.
 */
class AuthRequiredException(message: String? = null) : Exception(message)
