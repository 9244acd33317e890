package de.rendavia.mticket.exception

/**
 * The mobile service answered with a status the request cannot go on with.
 */
class HttpResponseStatusException(message: String) : Exception(message)
