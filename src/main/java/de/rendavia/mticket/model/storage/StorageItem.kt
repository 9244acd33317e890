/*
 * Turns the storage service's DTO into the app's own entry, copying key, value and timestamp
 * unchanged, so callers need not depend on the DTO.
 */
package de.rendavia.mticket.model.storage

import de.rendavia.mobileservice.storage.dto.StorageItemDto

/**
 * An entry of the customer's storage: its key, its value (JSON text) and when it was last written
 * (epoch milliseconds).
 */
data class StorageItem(val key: String, val value: String, val updatedAt: Long) {
    companion object {
        @JvmStatic
        fun fromDto(dto: StorageItemDto): StorageItem = StorageItem(dto.key, dto.value, dto.updatedAt)
    }
}
