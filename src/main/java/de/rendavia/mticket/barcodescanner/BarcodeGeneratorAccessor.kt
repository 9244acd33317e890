/*
 * Gives one shared drawer of ticket codes. getAztecBarcodeBitmap hands the raw content bytes to
 * the shared entitlement-bitmap extension and returns the bitmap it draws.
 */
package de.rendavia.mticket.barcodescanner

import android.graphics.Bitmap
import de.rendavia.mobility.ticket.ui.common.createEntitlementBitmap

/**
 * Draws ticket codes; the Aztec code is drawn as the ticket screen draws it.
 */
class BarcodeGeneratorAccessor private constructor() {

    fun getAztecBarcodeBitmap(content: ByteArray): Bitmap = content.createEntitlementBitmap()

    companion object {
        private val instance = BarcodeGeneratorAccessor()

        @JvmStatic
        fun getInstance(): BarcodeGeneratorAccessor = instance
    }
}
