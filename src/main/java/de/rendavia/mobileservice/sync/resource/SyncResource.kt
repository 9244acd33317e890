/*
 * Two Ktor resources naming the sync paths /sync and /sync2.
 */
package de.rendavia.mobileservice.sync.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/sync")
class SyncResource

@Serializable
@Resource("/sync2")
class SyncResource2
