package de.rendavia.mobileservice.component

/**
 * Where the mobile service is and how the client introduces itself: the backend's host, port
 * and API key (the key of the request and reply signatures).
 */
data class NetworkConfiguration(
    val apiKey: String,
    val host: String,
    val port: Int,
    val userAgentConfiguration: UserAgentConfiguration,
    val deviceIdentifier: String
)
