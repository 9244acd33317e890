/*
 * getAuth returns all headers at once; an empty list adds none, which StaticRequestHandler relies
 * on.
 */
package de.rendavia.mobileservice.core

/**
 * Supplies the auth headers that the client adds to each request it sends.
 */
interface AuthProvider {
    suspend fun getAuth(): List<AuthHeader>
}
