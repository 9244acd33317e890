/*
 * getManifest asks the manifest endpoint; getStaticManifest reads the manifest with an htaccess
 * token and also takes a flag named fallbackToNonStatic.
 */
package de.rendavia.mobileservice.manifest

import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.manifest.dto.ManifestRequestDto
import de.rendavia.mobileservice.manifest.dto.ManifestResponseDto

interface ManifestRequestHandler {
    suspend fun getManifest(): ResponseResult<ManifestResponseDto>

    suspend fun getStaticManifest(dto: ManifestRequestDto, fallbackToNonStatic: Boolean): ResponseResult<ManifestResponseDto>
}
