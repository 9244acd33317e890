package de.rendavia.mticket.common

import android.content.Context
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs

/**
 * When the background syncs last ran, and the language their data is in.
 */
object ServiceUtils {
    private const val DATA_LANGUAGE = "DATA_LANGUAGE"

    /**
     * When the app's language is not the one the synced data is in, forgets when the ticket sync
     * last ran, so that the next sync runs.
     */
    @JvmStatic
    fun clearDataIfNecessary(context: Context, appLanguage: String) {
        val prefs = SharedPrefs.get(context)
        if (prefs.getString(DATA_LANGUAGE, null) != appLanguage) {
            prefs.edit().remove(MobileShopPrefKey.LAST_TICKET_SYNC.name).putString(DATA_LANGUAGE, appLanguage).apply()
        }
    }

    /**
     * The elapsedRealtime of the last ticket sync, or -1 when none is known.
     */
    @JvmStatic
    fun getLastTicketSyncDate(context: Context): Long =
        SharedPrefs.get(context).getLong(MobileShopPrefKey.LAST_TICKET_SYNC.name, -1)
}
