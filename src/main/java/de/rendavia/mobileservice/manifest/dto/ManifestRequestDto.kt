package de.rendavia.mobileservice.manifest.dto

/**
 * The Base64 htaccess token that opens the backend's static files.
 */
data class ManifestRequestDto(val htaccess: String)
