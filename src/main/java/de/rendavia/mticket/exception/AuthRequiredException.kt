package de.rendavia.mticket.exception

/**
 * A request that needs a signed-in customer was made without one.
 */
class AuthRequiredException(message: String) : Exception(message)
