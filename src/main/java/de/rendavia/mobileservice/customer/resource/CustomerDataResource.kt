/*
 * Ktor resource naming /customer/data, read by GET and written by POST.
 */
package de.rendavia.mobileservice.customer.resource

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/customer/data")
class CustomerDataResource
