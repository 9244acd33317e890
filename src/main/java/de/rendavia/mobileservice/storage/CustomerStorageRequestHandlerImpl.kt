/*
 * Maps each storage call to a POST on its own sub-path of /customer/storage through the default
 * client, so the customer auth goes along; the dto becomes the body and the reply is decoded into
 * the matching DTO with its status.
 */
package de.rendavia.mobileservice.storage

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.storage.dto.StorageDeleteRequestDto
import de.rendavia.mobileservice.storage.dto.StorageDeleteResponseDto
import de.rendavia.mobileservice.storage.dto.StorageItemDto
import de.rendavia.mobileservice.storage.dto.StorageListRequestDto
import de.rendavia.mobileservice.storage.dto.StorageListResponseDto
import de.rendavia.mobileservice.storage.dto.StorageSaveRequestDto
import de.rendavia.mobileservice.storage.resource.CustomerStorageResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class CustomerStorageRequestHandlerImpl(private val client: ClientProvider) : CustomerStorageRequestHandler {
    override suspend fun save(dto: StorageSaveRequestDto): ResponseResult<StorageItemDto> {
        // Posts to /customer/storage/save; the reply is the entry as stored, with its updatedAt.
        val response = client.getClient().post(CustomerStorageResource.SAVE()) { setBody(dto) }
        return ResponseResult(response.body(), response.status.value)
    }

    override suspend fun list(dto: StorageListRequestDto): ResponseResult<StorageListResponseDto> {
        // Posts to /customer/storage/list with only the type; the reply lists its entries.
        val response = client.getClient().post(CustomerStorageResource.LIST()) { setBody(dto) }
        return ResponseResult(response.body(), response.status.value)
    }

    override suspend fun delete(dto: StorageDeleteRequestDto): ResponseResult<StorageDeleteResponseDto> {
        // Posts to /customer/storage/delete; the reply counts the entries deleted.
        val response = client.getClient().post(CustomerStorageResource.DELETE()) { setBody(dto) }
        return ResponseResult(response.body(), response.status.value)
    }
}
