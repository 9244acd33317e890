/*
 * Fetches the manifest either by posting to the manifest resource or by reading a static copy
 * through StaticRequestHandler. The static path can fall back to the live request when the caller
 * allows it; otherwise the failure goes back to the caller.
 */
package de.rendavia.mobileservice.manifest

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.core.staticrequest.StaticRequestHandler
import de.rendavia.mobileservice.manifest.dto.ManifestRequestDto
import de.rendavia.mobileservice.manifest.dto.ManifestResponseDto
import de.rendavia.mobileservice.manifest.resource.ManifestResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class ManifestRequestHandlerImpl(private val client: ClientProvider, private val staticRequestHandler: StaticRequestHandler) : ManifestRequestHandler {
    override suspend fun getManifest(): ResponseResult<ManifestResponseDto> {
        // An empty JSON object is posted as the body, and the status code is kept next to the
        // decoded manifest.
        val response = client.getClient().post(ManifestResource()) { setBody("{}") }
        return ResponseResult(response.body<ManifestResponseDto>(), response.status.value)
    }

    override suspend fun getStaticManifest(
        dto: ManifestRequestDto,
        fallbackToNonStatic: Boolean,
    ): ResponseResult<ManifestResponseDto> {
        return try {
            staticRequestHandler.getStatic("manifest", dto.htaccess, ManifestResponseDto.serializer())
        } catch (t: Throwable) {
            if (fallbackToNonStatic) {
                // Errors from the live request are not caught here and reach the caller.
                getManifest()
            } else {
                throw t
            }
        }
    }
}
