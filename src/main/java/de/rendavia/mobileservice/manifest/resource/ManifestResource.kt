/*
 * Ktor resource naming the path /manifest.
 */
package de.rendavia.mobileservice.manifest.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/manifest")
class ManifestResource
