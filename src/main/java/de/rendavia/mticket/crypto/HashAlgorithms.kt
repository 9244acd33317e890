/*
 * Picks a SHA digest by the hash's length alone, e.g. a 64-character hash maps to SHA-256. The
 * characters themselves are never checked.
 */
package de.rendavia.mticket.crypto

object HashAlgorithms {
    /**
     * The SHA algorithm (a MessageDigest name) that gives a hex hash of this length, or null.
     */
    @JvmStatic
    fun detectShaHashAlgo(hash: String): String? = when (hash.length) {
        40 -> "SHA-1"
        56 -> "SHA-224"
        64 -> "SHA-256"
        96 -> "SHA-384"
        128 -> "SHA-512"
        else -> null
    }
}
