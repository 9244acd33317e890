/*
 * Joins app name, app version and OS version into the User-Agent value.
 */
package de.rendavia.mobileservice.component

/**
 * The User-Agent the client sends, e.g. "VGN Mobile-Shop Android/1.0 (Android 15)".
 */
data class UserAgentConfiguration(
    val appName: String,
    val appVersion: String,
    val osVersion: String
) {
    /**
     * E.g. appName "Shop", appVersion "2.3" and osVersion "14" give "Shop/2.3 (Android 14)".
     */
    fun asHeaderValue(): String = "$appName/$appVersion (Android $osVersion)"
}
