/*
 * Converts raw entitlement bytes into a Bitmap by running the createEntitlementBitmap extension on
 * the injected compute context, so callers suspend instead of doing the work on their own
 * dispatcher.
 */
package de.rendavia.mobility.ticket.ui.common

import android.graphics.Bitmap
import de.rendavia.mobility.core.coroutines.ComputeContext
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

class EntitlementCodeBitmapGenerator @Inject constructor(
    @param:ComputeContext private val computeContext: CoroutineContext,
) {

    suspend fun generateBitmap(entitlementData: ByteArray): Bitmap = withContext(computeContext) {
        entitlementData.createEntitlementBitmap()
    }

}
