package de.rendavia.mobileservice.manifest.dto

import kotlinx.serialization.Serializable

/**
 * What the backend says about itself: the semesters (by the key of their group, e.g. a
 * university), holidays, the htaccess logins of its static files, the TICKeos-Connect servers,
 * and the hashes of the products, product presets and messages as they are now.
 */
@Serializable
data class ManifestResponseDto(
    val semester: Map<String, List<SemesterDto>>? = null,
    val holidays: List<HolidayDto>? = null,
    val htaccessStorage: List<HtaccessStorageDto>? = null,
    val tickeosConnectServers: List<TConnectServerDto>? = null,
    val anonymousType: String? = null,
    val accountDeletionEnabled: Boolean = false,
    val productHash: String,
    val productPresetsHash: String,
    val messagesHash: String,
    val audioServiceUsp: String? = null
)

/**
 * One semester, its first and last day (ISO dates).
 */
@Serializable
data class SemesterDto(val identifier: String, val start: String, val end: String)

/**
 * A holiday (ISO date) and its name.
 */
@Serializable
data class HolidayDto(val date: String, val name: String? = null)

/**
 * The login of an htaccess realm on host, for each protocol it is served on with its port.
 */
@Serializable
data class HtaccessStorageDto(
    val host: String,
    val realm: String,
    val username: String,
    val password: String,
    val protocolPortMap: Map<String, Int>? = null
)

/**
 * A TICKeos-Connect authorization server: where its login starts and ends, the query parameters
 * its done URI carries, and its personal-data pages.
 */
@Serializable
data class TConnectServerDto(
    val id: String,
    val label: String,
    val authUri: String,
    val doneUri: String,
    val registrationDoneUri: String? = null,
    val requestCodeParam: String? = null,
    val requestErrorParam: String? = null,
    val requestErrorDescriptionParam: String? = null,
    val logoIdentifier: String? = null,
    val personalDataUri: String? = null,
    val personalDataDoneUri: String? = null,
    val personalDataCancelUri: String? = null,
    val hasPKCE: Boolean = false
)
