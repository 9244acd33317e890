/*
 * Success covers 200 to 299 inclusive, so 204 counts and 304 does not.
 */
package net.belteria.common.http.data

/** A server's answer as it came: the HTTP status and the body text. */
class BelteriaHttpResponse(val status: Int, val body: String) {
    val isSuccessful: Boolean
        get() = status in 200..299
}
