package net.belteria.personalization.data.customer.marketing.response

import kotlinx.serialization.Serializable

/** The marketing consent the server now holds. */
@Serializable
data class MarketingResult(
    val marketingConsent: String,
)
