package de.rendavia.mticket.model.manifest

/**
 * The htaccess login of realm on host, for one protocol and port.
 */
data class SimpleHtaccessStorageEntry(
    val host: String,
    val realm: String,
    val username: String,
    val password: String,
    val protocol: String,
    val port: Int
)
