/*
 * Ktor resource naming the path /cartprice, used to price a cart.
 */
package de.rendavia.mobileservice.cartPrice.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/cartprice")
class CartPriceResource
