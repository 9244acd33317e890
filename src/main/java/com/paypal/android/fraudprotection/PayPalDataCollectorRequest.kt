package com.paypal.android.fraudprotection

/**
 * The request type used for device data collection.
 *
 * @param hasUserLocationConsent Whether the user has consented to the collection of location data.
 * @param clientMetadataId An optional custom id.
 * @param additionalData - An optional dictionary containing additional request data used to enhance collection.
 */
data class PayPalDataCollectorRequest @JvmOverloads constructor(
    val hasUserLocationConsent: Boolean,
    val clientMetadataId: String? = null,
    val additionalData: Map<String, String>? = null)
