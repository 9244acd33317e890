/*
 * Wraps the single consent value that the customer marketing call posts; fromJson answers null
 * when the text cannot be decoded, including when value is missing.
 */
package net.belteria.personalization.data.customer.marketing.request

import kotlinx.serialization.Serializable
import net.belteria.personalization.util.jsonPersonalizationParser

/** The marketing consent the customer gives (its value as the app words it). */
@Serializable
data class MarketingData(
    val value: String,
) {
    companion object {
        fun fromJson(str: String): MarketingData? {
            return try {
                jsonPersonalizationParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                null
            }
        }
    }
}
