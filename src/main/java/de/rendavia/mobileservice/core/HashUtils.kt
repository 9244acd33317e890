/*
 * Computes the HMAC-SHA512 hex digests that ServerSignatureInterceptor compares against the
 * signature header.
 */
package de.rendavia.mobileservice.core

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HashUtils {
    private const val HMAC_SHA512 = "HmacSHA512"

    /**
     * HMAC-SHA512 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, as lower-case hex.
     */
    fun getHmacSha512(data: String, key: String): String {
        val mac = Mac.getInstance(HMAC_SHA512)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_SHA512))
        // %02x formats each byte unsigned and zero-padded, so 64 bytes always give 128 hex digits;
        // byte -1 becomes "ff".
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
