/*
 * Wraps CustomerStorageRequestHandler's save, list and delete calls in suspend functions. Each
 * builds the request DTO, unwraps the reply's result and turns item DTOs into StorageItem. Errors
 * from the handler are not caught here and reach the caller.
 */
package de.rendavia.mticket.peer.storage

import de.rendavia.mobileservice.storage.CustomerStorageRequestHandler
import de.rendavia.mobileservice.storage.dto.StorageDeleteRequestDto
import de.rendavia.mobileservice.storage.dto.StorageListRequestDto
import de.rendavia.mobileservice.storage.dto.StorageSaveRequestDto
import de.rendavia.mticket.model.storage.StorageItem

/**
 * The customer's storage entries kept by the backend, by type and key. The manifest sync is
 * handed it but calls none of it.
 */
class StorageRepository(private val requestHandler: CustomerStorageRequestHandler) {

    /** Writes the entry (a new key adds one, a known key replaces it); the entry as the server keeps it. */
    suspend fun save(type: String, key: String, value: String): StorageItem =
        StorageItem.fromDto(requestHandler.save(StorageSaveRequestDto(type, key, value)).result)

    /**
     * Every entry of one type, mapped one by one in the order the server lists them.
     */
    suspend fun getAll(type: String): List<StorageItem> =
        requestHandler.list(StorageListRequestDto(type)).result.items.map { StorageItem.fromDto(it) }

    /** The number of entries deleted. */
    suspend fun delete(type: String, key: String): Int =
        requestHandler.delete(StorageDeleteRequestDto(type, key)).result.deleted
}
