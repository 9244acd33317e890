/*
 * Ktor resource naming the path /buy that purchases are posted to.
 */
package de.rendavia.mobileservice.buy.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/buy")
class BuyResource
