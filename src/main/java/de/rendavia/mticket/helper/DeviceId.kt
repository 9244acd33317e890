/*
 * Derives a hashed device identifier from Settings.Secure.ANDROID_ID. A missing id falls back to
 * the empty string, which is hashed like any other.
 */
package de.rendavia.mticket.helper

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/**
 * The identifier of this device that the mobile service sees: a SHA-256 of the Android id.
 */
object DeviceId {
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getHashedDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // SHA-256 gives 32 bytes, each formatted as two lowercase hex digits, so the result is
        // always 64 characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(androidId.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
