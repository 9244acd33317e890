/*
 * Forgets the quick-checkout payment choice by removing its preference, so that afterwards no
 * default payment id is stored on this device.
 */
package de.rendavia.mticket.buyticket.payment

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefsWrapper

/**
 * The payment method the customer chose for quick checkout, kept on this device.
 */
class QuickCheckoutPaymentRepository(private val sharedPreferences: SharedPrefsWrapper) {
    fun deleteLocalDefaultPaymentId() {
        sharedPreferences.removePreference(MobileShopPrefKey.QUICK_CHECKOUT_DEFAULT_PAYMENT_ID)
    }
}
