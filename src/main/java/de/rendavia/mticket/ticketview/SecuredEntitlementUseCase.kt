/*
 * Produces the Aztec payload for a ticket as a Flow that emits exactly one success or one error.
 * When a provider applies, the raw bytes go to it as Base64 together with a fresh random UUID
 * string, and ZXing reads the returned bitmap back into bytes.
 */
package de.rendavia.mticket.ticketview

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import de.rendavia.mobility.core.utils.Resource
import de.rendavia.mobility.ticket.api.AztecCode
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase
import de.rendavia.mobility.ticket.api.TicketSecurityProviderKey
import de.rendavia.mticket.backend.BackendManager
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * The entitlement data of the stored tickets: the raw data as it is for
 * [TicketSecurityProviderKey.Nop], else as the ticket security provider of the backend the key
 * names (the active one) secures it. The provider hands out its secured code drawn as an Aztec
 * bitmap, so the data is read back from that; without a provider or a bitmap the raw data stands.
 */
internal class SecuredEntitlementUseCase(private val context: Context) : GetSecuredTicketUseCase {

    override fun getSecuredEntitlementData(
        securityProviderKey: TicketSecurityProviderKey,
        rawAztecCode: AztecCode.Raw,
    ): Flow<Resource<ByteArray>> = flow {
        // A key that names any backend other than the active one also falls back to the raw data.
        val provider = BackendManager.getActiveBackend()
            .takeIf { securityProviderKey != TicketSecurityProviderKey.Nop && it.key == securityProviderKey.id }
            ?.getTicketSecurityProvider(context)
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
        val secured = provider?.getSecuredTicketBitmap(
            context, Base64.encodeToString(rawAztecCode.byteArray, Base64.DEFAULT), UUID.randomUUID().toString()
        )
        // Any exception from the provider or from decoding reaches the catch below, which emits an
        // error instead of falling back to the raw data.
        emit(Resource.success(secured?.aztecData() ?: rawAztecCode.byteArray))
    }.catch { emit(Resource.error(it)) }

    private fun Bitmap.aztecData(): ByteArray {
        // Copies the pixels as ARGB ints, the form RGBLuminanceSource takes; a bitmap without a
        // readable code makes decode throw, which ends in the catch.
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        // The code's bytes come back one character each (ISO-8859-1).
        return AztecReader().decode(image).text.toByteArray(Charsets.ISO_8859_1)
    }
}
