/*
 * An OkHttp interceptor that lets a reply through only after recomputing its signature from the
 * body, date and content type with HashUtils.
 */
package de.rendavia.mobileservice.core.signature

import de.rendavia.mobileservice.core.HashUtils
import de.rendavia.mticket.exception.InvalidSignatureException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Checks the signature of every reply of the mobile service: X-Api-Signature must be
 * HMAC(HMAC(body)|X-Eos-Date|Content-Type) with the backend's API key (hex, any case; a missing
 * date is signed as empty, a missing Content-Type as "application/json"). A reply that fails is
 * refused with InvalidSignatureException.
 */
class ServerSignatureInterceptor(private val apiKey: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The request passes on unchanged; only the reply is checked.
        val response = chain.proceed(chain.request())
        // peekBody reads a copy of the whole body into memory and leaves the original readable for
        // the caller.
        val body = response.peekBody(Long.MAX_VALUE).string()
        // E.g. no Content-Type and date D give "<body hex>|D|application/json", and that string is
        // hashed again.
        val signed = HashUtils.getHmacSha512(body, apiKey) + SEPARATOR +
            (response.header(X_EOS_DATE) ?: "") + SEPARATOR +
            (response.header(CONTENT_TYPE) ?: CONTENT_TYPE_DEFAULT)
        val sent = response.header(X_API_SIGNATURE)
        // A missing signature header compares as null and never matches, so such a reply is
        // refused too.
        if (!HashUtils.getHmacSha512(signed, apiKey).equals(sent, ignoreCase = true)) {
            // Closing the reply before throwing frees its connection, since no caller receives it.
            response.close()
            throw InvalidSignatureException(
                "API-Signature $sent of Server response to ${chain.request().url.encodedPath} is invalid"
            )
        }
        return response
    }

    private companion object {
        const val SEPARATOR = "|"
        const val X_API_SIGNATURE = "X-Api-Signature"
        const val X_EOS_DATE = "X-Eos-Date"
        const val CONTENT_TYPE = "Content-Type"
        const val CONTENT_TYPE_DEFAULT = "application/json"
    }
}
