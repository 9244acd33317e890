/*
 * Keeps in shared preferences when the ticket and manifest syncs last ran and which language the
 * synced data is in. Sync times are SystemClock.elapsedRealtime values, which count from boot, so
 * a stored time only compares meaningfully with elapsedRealtime from the same boot.
 */
package de.rendavia.mticket.common

import android.content.Context
import android.os.SystemClock
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs

/**
 * When the background syncs last ran, and the language their data is in.
 */
object ServiceUtils {
    private const val DATA_LANGUAGE = "DATA_LANGUAGE"

    private const val LAST_MANIFEST_SYNC = "LAST_MANIFEST_SYNC"

    /**
     * When the app's language is not the one the synced data is in, forgets when the ticket and
     * manifest syncs last ran and the hashes of the catalogue, so that the next syncs run and
     * fetch the catalogue again.
     */
    @JvmStatic
    fun clearDataIfNecessary(context: Context, appLanguage: String) {
        val prefs = SharedPrefs.get(context)
        // A missing stored language also counts as different. The first call therefore clears the
        // sync times and hashes and stores the language, and a later call with the same language
        // changes nothing.
        if (prefs.getString(DATA_LANGUAGE, null) != appLanguage) {
            prefs.edit().remove(MobileShopPrefKey.LAST_TICKET_SYNC.name).remove(LAST_MANIFEST_SYNC)
                .remove(MobileShopPrefKey.PRODUCT_HASH.name).remove(MobileShopPrefKey.PRODUCT_PRESETS_HASH.name)
                .remove(MobileShopPrefKey.MESSAGES_HASH.name)
                .putString(DATA_LANGUAGE, appLanguage).apply()
        }
    }

    /**
     * The elapsedRealtime of the last ticket sync, or -1 when none is known.
     */
    @JvmStatic
    fun getLastTicketSyncDate(context: Context): Long =
        SharedPrefs.get(context).getLong(MobileShopPrefKey.LAST_TICKET_SYNC.name, -1)

    /**
     * The elapsedRealtime of the last manifest sync, or -1 when none is known.
     */
    @JvmStatic
    fun getLastManifestSyncDate(context: Context): Long = SharedPrefs.get(context).getLong(LAST_MANIFEST_SYNC, -1)

    @JvmStatic
    fun setLastManifestSyncDate(context: Context) {
        // Only the manifest time is written here; the ticket sync time is only read in this file,
        // under the LAST_TICKET_SYNC key name.
        SharedPrefs.get(context).edit().putLong(LAST_MANIFEST_SYNC, SystemClock.elapsedRealtime()).apply()
    }
}
