/*
 * Fetches the presets with the default client by POSTing an empty JSON object to /productpresets.
 */
package de.rendavia.mobileservice.productPresets

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.productPresets.dto.ProductPresetsResponseDto
import de.rendavia.mobileservice.productPresets.resource.ProductPresetsResource

import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class ProductPresetsRequestHandlerImpl(private val client: ClientProvider) : ProductPresetsRequestHandler {
    override suspend fun getProductPresets(): ResponseResult<Map<String, ProductPresetsResponseDto>> {
        val response = client.getClient().post(ProductPresetsResource()) { setBody("{}") }
        // The body is a JSON object keyed by preset identifier, e.g. {"p1": {...}}, decoded
        // straight into a map; an empty object gives an empty map.
        return ResponseResult(response.body<Map<String, ProductPresetsResponseDto>>(), response.status.value)
    }
}
