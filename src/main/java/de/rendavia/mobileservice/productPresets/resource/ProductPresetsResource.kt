/*
 * Ktor resource naming the path /productpresets.
 */
package de.rendavia.mobileservice.productPresets.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/productpresets")
class ProductPresetsResource
