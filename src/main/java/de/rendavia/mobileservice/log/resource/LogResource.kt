/*
 * Ktor resource naming the path /log, where log batches are posted.
 */
package de.rendavia.mobileservice.log.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/log")
class LogResource
