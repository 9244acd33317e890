package de.rendavia.mobileservice.core.error

import kotlinx.serialization.Serializable

/**
 * The error body the mobile service sends with a failed request.
 */
@Serializable
data class TICKeosExceptionMessage(val message: String? = null)
