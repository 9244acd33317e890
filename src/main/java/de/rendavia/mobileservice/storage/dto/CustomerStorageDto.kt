/*
 * Bodies of the storage calls. type groups entries, key picks one entry within a type, and value
 * is JSON kept as a string, so callers encode and decode it themselves.
 */
package de.rendavia.mobileservice.storage.dto

import kotlinx.serialization.Serializable

/**
 * An entry of the customer's storage: its key within its type, its value (JSON text) and when it
 * was last written (epoch milliseconds).
 */
@Serializable
data class StorageItemDto(val key: String, val value: String, val updatedAt: Long)

@Serializable
data class StorageSaveRequestDto(val type: String, val key: String, val value: String)

@Serializable
data class StorageListRequestDto(val type: String)

@Serializable
data class StorageListResponseDto(val items: List<StorageItemDto>)

@Serializable
data class StorageDeleteRequestDto(val type: String, val key: String)

/**
 * The number of entries the delete removed.
 */
@Serializable
data class StorageDeleteResponseDto(val deleted: Int)
