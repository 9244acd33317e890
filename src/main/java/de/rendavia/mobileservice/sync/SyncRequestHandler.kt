/*
 * Declares two suspending sync calls, each taking an optional request and an optional auth
 * provider and returning a result that wraps a sync response.
 */
package de.rendavia.mobileservice.sync

import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.sync.dto.SyncRequestDto
import de.rendavia.mobileservice.sync.dto.SyncResponseDto

interface SyncRequestHandler {
    suspend fun sync(dto: SyncRequestDto?, authProvider: AuthProvider?): MobileServiceResponse.ResponseResult<SyncResponseDto>

    suspend fun sync2(dto: SyncRequestDto?, authProvider: AuthProvider?): MobileServiceResponse.ResponseResult<SyncResponseDto>
}
