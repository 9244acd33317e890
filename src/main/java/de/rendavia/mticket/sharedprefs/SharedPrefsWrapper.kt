/*
 * Reads and writes typed values in the shop's preferences file, each stored under its key's enum
 * name, and turns one string value into a Flow that follows its changes. Every write uses apply,
 * so reads see the value at once while the disk write happens later.
 */
package de.rendavia.mticket.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The ticket shop's preferences (the file of SharedPrefs), read and written by key.
 */
class SharedPrefsWrapper(context: Context) {

    private val preferences: SharedPreferences = SharedPrefs.get(context)

    /**
     * The value now, then every change of it; a removed key gives defaultValue.
     */
    fun stringPreferenceAsFlow(key: MobileShopPrefKey, defaultValue: String?): Flow<String?> = callbackFlow {
        // A null changed key is reported when the preferences are cleared, so that case reads the
        // value again too.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
            if (changed == null || changed == key.name) trySend(prefs.getString(key.name, defaultValue))
        }
        // The listener is registered before the first read, so no change made between the read and
        // the registration is lost; distinctUntilChanged drops the duplicate this can cause.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.getString(key.name, defaultValue))
        // The listener stays registered until the collector stops, then it is removed.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    fun getStringPreference(key: MobileShopPrefKey, defaultValue: String?): String? =
        preferences.getString(key.name, defaultValue)

    /**
     * A null value removes the key, so later reads give the caller's default.
     */
    fun putStringPreference(key: MobileShopPrefKey, value: String?) {
        preferences.edit().putString(key.name, value).apply()
    }

    fun getLongPreference(key: MobileShopPrefKey, defaultValue: Long): Long =
        preferences.getLong(key.name, defaultValue)

    fun putLongPreference(key: MobileShopPrefKey, value: Long) {
        preferences.edit().putLong(key.name, value).apply()
    }

    fun getBooleanPreference(key: MobileShopPrefKey, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key.name, defaultValue)

    fun putBooleanPreference(key: MobileShopPrefKey, value: Boolean) {
        preferences.edit().putBoolean(key.name, value).apply()
    }

    fun containsPreference(key: MobileShopPrefKey): Boolean = preferences.contains(key.name)

    fun removePreference(key: MobileShopPrefKey) {
        preferences.edit().remove(key.name).apply()
    }
}
