/*
 * Turns a stored htaccess login into an HTTP Basic token by way of HtaccessRepository.
 */
package de.rendavia.mticket.model.manifest

import java.util.Base64

/**
 * Gives the htaccess token for a backend address: the realm of the stored login and the Base64 of
 * "username:password" (HTTP Basic); without a stored login, no realm and an empty token.
 */
class HtaccessHeaderUseCaseImpl(private val htaccessRepository: HtaccessRepository) {

    fun getBase64Token(protocol: String, port: Int, host: String): Pair<String?, String> {
        val entry = htaccessRepository.get(protocol, port, host) ?: return null to ""
        // With username "a" and password "b", the token is the Base64 of "a:b", which is "YTpi".
        return entry.realm to Base64.getEncoder().encodeToString("${entry.username}:${entry.password}".toByteArray(Charsets.UTF_8))
    }
}
