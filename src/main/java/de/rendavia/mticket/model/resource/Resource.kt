/*
 * A backend file's path and hash, converted field for field from its mobile service DTO.
 */
package de.rendavia.mticket.model.resource

import de.rendavia.mobileservice.sync.dto.MobileServiceResourceDto

/**
 * A file the backend serves: its path on the backend and its hex SHA hash.
 */
data class Resource(val url: String, val hash: String) {
    companion object {
        @JvmStatic
        fun fromMobileServiceResourceDto(dto: MobileServiceResourceDto) = Resource(dto.url, dto.hash)
    }
}
