package de.rendavia.mticket.common

import android.content.Context
import android.os.SystemClock
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs

/**
 * What the sync workers keep between runs: when they last synced (SystemClock.elapsedRealtime,
 * -1 for never) and the app language the stored data is in.
 */
object ServiceUtils {

    /**
     * When the app language differs from the one the stored data was synced in, forgets the
     * hashes and sync times, so the next syncs fetch everything again in the new language.
     */
    @JvmStatic
    fun clearDataIfNecessary(context: Context, appLanguage: String) {
        val prefs = SharedPrefs.get(context)
        val stored = prefs.getString(MobileShopPrefKey.APP_LANGUAGE.name, null)
        if (stored == appLanguage) return
        prefs.edit().apply {
            if (stored != null) {
                listOf(
                    MobileShopPrefKey.PRODUCT_HASH, MobileShopPrefKey.PRODUCT_PRESETS_HASH, MobileShopPrefKey.MESSAGES_HASH,
                    MobileShopPrefKey.LAST_MANIFEST_SYNC, MobileShopPrefKey.LAST_TICKET_SYNC
                ).forEach { remove(it.name) }
            }
            putString(MobileShopPrefKey.APP_LANGUAGE.name, appLanguage)
        }.apply()
    }

    @JvmStatic
    fun getLastManifestSyncDate(context: Context): Long =
        SharedPrefs.get(context).getLong(MobileShopPrefKey.LAST_MANIFEST_SYNC.name, -1L)

    @JvmStatic
    fun setLastManifestSyncDate(context: Context) {
        SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, SystemClock.elapsedRealtime())
    }

    @JvmStatic
    fun getLastTicketSyncDate(context: Context): Long =
        SharedPrefs.get(context).getLong(MobileShopPrefKey.LAST_TICKET_SYNC.name, -1L)
}
