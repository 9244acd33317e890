/*
 * Handlers wrap every reply in one of three shapes that share statusCode: a decoded body, a
 * sign-in body with its dynamic-content flag, or a status alone.
 */
package de.rendavia.mobileservice.core

/**
 * What a request handler returns: the decoded body (if any) with the HTTP status.
 */
sealed class MobileServiceResponse {
    abstract val statusCode: Int

    /**
     * T is the decoded body type, e.g. CustomerDataDto or a map of presets.
     */
    data class ResponseResult<T>(val result: T, override val statusCode: Int) : MobileServiceResponse()

    /**
     * The reply of an endpoint that signs a user in; isDynamicContentRequired tells whether the
     * server hands this user its own content (products and prices).
     */
    data class AuthorizationEndpointResult<T>(
        val result: T,
        override val statusCode: Int,
        val isDynamicContentRequired: Boolean
    ) : MobileServiceResponse()

    /**
     * Used where no body is decoded, as for the log endpoint.
     */
    data class EmptyResponse(override val statusCode: Int) : MobileServiceResponse()
}
