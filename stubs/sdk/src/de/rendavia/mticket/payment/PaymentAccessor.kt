// Stand-in for the payment service the shop's purchase pays through (billing; not part of this
// project). No payment can be made here: every checkout answers unpaid, unless a test's own call
// has set paid.
package de.rendavia.mticket.payment

import android.app.Activity

object PaymentAccessor {
    /** What checkouts answer; only a test sets it. */
    @Volatile
    var paid = false

    /** Asks the customer to pay amount (a decimal string) in currency; tells the callback whether it was paid. */
    @JvmStatic
    fun pay(activity: Activity, amount: String, currency: String, callback: (Boolean) -> Unit) {
        callback(paid)
    }
}
