/*
 * A single-method interface, so a lambda can supply the language string.
 */
package de.rendavia.mobileservice.component

/**
 * The language the client asks the mobile service to answer in (Accept-Language).
 */
fun interface LanguageProvider {
    fun get(): String
}
