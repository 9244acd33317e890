package de.rendavia.mobileservice.core.staticrequest

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * A static file of the backend, e.g. "manifest", "products", "messages".
 */
@Serializable
@Resource("/static/{name}")
class StaticResource(val name: String)
