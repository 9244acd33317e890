/*
 * Adds the "Bearer " prefix on each read, so token abc gives "Bearer abc".
 */
package net.belteria.common.http.auth

/** A request's credentials: the access token, sent as a bearer token. */
class BelteriaAuth(val accessToken: String) {
    val authorizationHeader: String
        get() = "Bearer $accessToken"
}
