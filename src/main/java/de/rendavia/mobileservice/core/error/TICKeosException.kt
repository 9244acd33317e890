package de.rendavia.mobileservice.core.error

import io.ktor.client.plugins.ResponseException

/**
 * A request the mobile service refused, with the error it sent.
 */
class TICKeosException(
    val exceptionMessage: TICKeosExceptionMessage,
    val path: String,
    val statusCode: Int,
    cause: ResponseException
) : Exception("$statusCode on $path: ${exceptionMessage.message}", cause)
