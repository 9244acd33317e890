package de.rendavia.mticket.exception

import de.rendavia.mticket.request.HttpResponseStatus

/**
 * A request that ended with the given status.
 */
class HttpResponseStatusException(val httpResponseStatus: HttpResponseStatus?) :
    Exception("HTTP status ${httpResponseStatus?.statusCode}")
