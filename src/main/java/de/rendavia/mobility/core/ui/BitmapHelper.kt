/*
 * Decodes encoded image bytes into a Bitmap. The work runs on the injected compute context, so the
 * calling coroutine's thread is not held during decoding.
 */
package de.rendavia.mobility.core.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import de.rendavia.mobility.core.coroutines.ComputeContext
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

class BitmapHelper @Inject constructor(
    @param:ComputeContext private val computeContext: CoroutineContext,
) {
    /** Decodes an encoded image (PNG, JPEG...) on the compute context. */
    suspend fun createBitmap(bytes: ByteArray): Bitmap = withContext(computeContext) {
        // decodeByteArray returns null for bytes it cannot decode; that becomes an exception that
        // names the byte count, for example 12 bytes.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Not a decodable image (${bytes.size} bytes)")
    }
}
