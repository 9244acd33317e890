/*
 * Both methods return Ktor HttpClients, but only a client taken with an explicit AuthProvider
 * belongs to the caller, who must close it, as StaticRequestHandler does with use.
 */
package de.rendavia.mobileservice.core

import io.ktor.client.HttpClient

/**
 * Hands out the clients for the mobile service: the default one, which sends the auth of the
 * provider it was built with, or one that sends the auth of the given provider (the caller
 * closes that one after its request).
 */
interface ClientProvider {
    fun getClient(): HttpClient

    fun getClient(authProvider: AuthProvider): HttpClient
}
