/*
 * Ktor resource naming /products, the customer catalogue endpoint.
 */
package de.rendavia.mobileservice.product.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/products")
class ProductResource
