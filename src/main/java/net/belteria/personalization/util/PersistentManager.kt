/*
 * Stores the login as a single JSON string under one key of a private preferences file; reading
 * decodes it back, and saving or clearing writes asynchronously through apply.
 */
package net.belteria.personalization.util

import android.content.Context
import net.belteria.personalization.data.LoginParameters

/** Keeps the login (tokens and client) in the app's shared preferences, across restarts. */
class PersistentManager(context: Context) {
    private val preferences = context.getSharedPreferences("net.belteria.personalization", Context.MODE_PRIVATE)

    fun getLoginParameters(): LoginParameters? =
        preferences.getString(LOGIN_PARAMETERS, null)?.let {
            // Stored text that no longer decodes reads as no login instead of throwing.
            runCatching { jsonPersonalizationParser.decodeFromString(LoginParameters.serializer(), it) }.getOrNull()
        }

    fun saveLoginParameters(loginParameters: LoginParameters) {
        preferences.edit()
            .putString(LOGIN_PARAMETERS, jsonPersonalizationParser.encodeToString(LoginParameters.serializer(), loginParameters))
            .apply()
    }

    fun clear() {
        // Removes every key in the file, not only the login.
        preferences.edit().clear().apply()
    }

    private companion object {
        const val LOGIN_PARAMETERS = "loginParameters"
    }
}
