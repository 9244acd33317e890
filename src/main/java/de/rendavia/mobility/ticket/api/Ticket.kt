package de.rendavia.mobility.ticket.api

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import java.time.Duration
import java.time.Instant

/**
 * A ticket shown natively (not as web pages): its texts, validity, entitlement code and the
 * features that tell a live ticket from a copy (the purchase counter, the animated logo, the
 * security image with the inspection number).
 */
data class Ticket(
    val title: String,
    val details: String,
    val validityStart: Instant,
    val validityEnd: Instant,
    val aztecCode: AztecCode,
    /** Shown one after another, each from its [SecurityImage.from] on; at least one. */
    val securityImages: List<SecurityImage>,
    val securityProviderKey: TicketSecurityProviderKey = TicketSecurityProviderKey.Nop,
    val validityShortInfo: String? = null,
    val ticketHolder: String? = null,
    val providerName: String? = null,
    val bandedRowText: String? = null,
    val conditionInfo: String? = null,
    val orderId: String? = null,
    val priceText: String? = null,
    val inspection: Inspection? = null,
    /** With it, the header counts the seconds since purchase for [holdOffDuration]. */
    val timeOfPurchase: Instant? = null,
    val holdOffDuration: Duration = Duration.ZERO,
    @param:DrawableRes val logoLeft: Int? = null,
    @param:DrawableRes val logoRight: Int? = null,
    @param:DrawableRes val animatedLogo: Int? = null,
    val topBar: TopBar? = null,
) {
    /** The inspection number drawn over the security image, in its colour. */
    data class Inspection(val number: Int, @param:ColorInt val color: Int)

    /** An encoded image (PNG, JPEG...) of the security sequence, current from [from] on. */
    class SecurityImage(val from: Instant, val image: ByteArray)
}
