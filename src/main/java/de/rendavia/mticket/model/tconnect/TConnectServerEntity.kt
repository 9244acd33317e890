/*
 * Holds one server's settings: an id and label, the auth and done URIs, optional registration,
 * personal-data and logo values, optional parameter names and a PKCE flag.
 */
package de.rendavia.mticket.model.tconnect

data class TConnectServerEntity(
    val id: String,
    val label: String,
    val authUri: String,
    val doneUri: String,
    val registrationDoneUri: String?,
    val requestCodeParam: String?,
    val requestErrorParam: String?,
    val requestErrorDescriptionParam: String?,
    val logoIdentifier: String?,
    val personalDataUri: String?,
    val personalDataDoneUri: String?,
    val personalDataCancelUri: String?,
    val hasPKCE: Boolean,
)
