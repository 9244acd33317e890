/*
 * Renders a byte payload as an Aztec barcode bitmap: ZXing encodes the bytes into a module matrix,
 * which is copied into a white pixel array with a fixed margin.
 */
package de.rendavia.mobility.ticket.ui.common

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.aztec.encoder.Encoder

/** Quiet zone around the code, in modules. */
private const val QUIET_ZONE = 2

/**
 * Draws these bytes as an Aztec code, one pixel per module (the screen scales it up without
 * smoothing).
 */
internal fun ByteArray.createEntitlementBitmap(): Bitmap {
    val matrix = Encoder.encode(this, Encoder.DEFAULT_EC_PERCENT, Encoder.DEFAULT_AZTEC_LAYERS).matrix
    val size = matrix.width + 2 * QUIET_ZONE
    val pixels = IntArray(size * size) { Color.WHITE }
    for (y in 0 until matrix.height) {
        for (x in 0 until matrix.width) {
            // Each module moves by the margin on both axes, so in a 21-wide matrix (size 25)
            // module (0, 0) lands at pixel index 2 * 25 + 2 = 52.
            if (matrix[x, y]) pixels[(y + QUIET_ZONE) * size + x + QUIET_ZONE] = Color.BLACK
        }
    }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
