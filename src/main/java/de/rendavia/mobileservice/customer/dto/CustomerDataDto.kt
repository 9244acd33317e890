/*
 * All fields default to null, so a reply missing any of them still decodes.
 */
package de.rendavia.mobileservice.customer.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomerDataDto(
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
