/*
 * Three calls address entries by type and key. save writes one value and returns the stored entry,
 * list returns every entry of one type, and delete removes an entry and reports how many were
 * removed. Entries can only be reached per type; no call works across types.
 */
package de.rendavia.mobileservice.storage

import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.storage.dto.StorageDeleteRequestDto
import de.rendavia.mobileservice.storage.dto.StorageDeleteResponseDto
import de.rendavia.mobileservice.storage.dto.StorageItemDto
import de.rendavia.mobileservice.storage.dto.StorageListRequestDto
import de.rendavia.mobileservice.storage.dto.StorageListResponseDto
import de.rendavia.mobileservice.storage.dto.StorageSaveRequestDto

/**
 * The signed-in customer's storage on the server, its entries grouped by type.
 */
interface CustomerStorageRequestHandler {
    suspend fun save(dto: StorageSaveRequestDto): MobileServiceResponse.ResponseResult<StorageItemDto>

    suspend fun list(dto: StorageListRequestDto): MobileServiceResponse.ResponseResult<StorageListResponseDto>

    suspend fun delete(dto: StorageDeleteRequestDto): MobileServiceResponse.ResponseResult<StorageDeleteResponseDto>
}
