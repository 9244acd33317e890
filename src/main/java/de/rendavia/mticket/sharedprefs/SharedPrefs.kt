/*
 * Opens the shop's private preferences file through the application context, and saves or reads
 * single values stored under the key's enum name.
 */
package de.rendavia.mticket.sharedprefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The ticket shop's preferences file, for callers that hold no SharedPrefsWrapper.
 */
object SharedPrefs {
    private const val FILE_NAME = "tickeos_mobile_shop"

    @JvmStatic
    fun get(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, but reads see the new value at once.
     */
    @JvmStatic
    fun saveLong(context: Context, key: MobileShopPrefKey, value: Long) {
        get(context).edit().putLong(key.name, value).apply()
    }

    @JvmStatic
    fun readString(context: Context, key: MobileShopPrefKey, defaultValue: String?): String? =
        get(context).getString(key.name, defaultValue)
}
