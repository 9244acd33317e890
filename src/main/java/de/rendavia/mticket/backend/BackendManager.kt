/*
 * Loads the backend list from the asset once per application, layers host, port and API key
 * overrides from the settings file on top, and tracks which backend is active. Reading the active
 * backend needs initBackends to have run; setActiveBackend and updateBackend run it themselves.
 * All state lives in memory; the active key is the only value written back.
 */
package de.rendavia.mticket.backend

import android.content.Context
import android.content.SharedPreferences
import de.rendavia.mticket.backend.structure.Backend
import org.json.JSONObject
import java.util.TimeZone

/**
 * The backends the ticket shop knows and the active one. They ship in the asset
 * tickeos/backends.json; the settings file "tickeos_backends" may give a backend another host,
 * port or API key ("<key>.host", "<key>.port", "<key>.apiKey") and keeps the active backend's key
 * ("active"). Without an active key the first backend of the asset is active.
 */
object BackendManager {
    const val SETTINGS = "tickeos_backends"
    private const val ASSET = "tickeos/backends.json"
    private const val ACTIVE = "active"

    private var loadedFor: Context? = null
    private var backends: Map<String, Backend> = emptyMap()
    private var activeBackend: Backend? = null

    /**
     * Loads the backends once for the application.
     */
    @JvmStatic
    @Synchronized
    fun initBackends(context: Context) {
        val app = context.applicationContext
        // An identity check on the application context makes repeat calls return early.
        if (loadedFor === app) return
        val settings = settings(app)
        // The asset must hold a "backends" array; a missing asset or malformed JSON throws out of
        // here, and loadedFor stays unset, so the next call tries again.
        val json = app.assets.open(ASSET).bufferedReader().use { JSONObject(it.readText()) }.getJSONArray("backends")
        val list = (0 until json.length()).map { readBackend(json.getJSONObject(it), settings) }
        // associateBy keeps the last backend for a duplicate key, while list order still decides
        // the default.
        backends = list.associateBy { it.key }
        // A stored key that the asset no longer lists falls back to the first backend; an empty
        // list leaves none, and getActiveBackend then throws.
        activeBackend = backends[settings.getString(ACTIVE, null)] ?: list.firstOrNull()
        loadedFor = app
    }

    @JvmStatic
    fun getActiveBackend(): Backend = activeBackend ?: throw IllegalStateException("No backends: initBackends first")

    /**
     * @throws IllegalArgumentException for a key that names no backend
     */
    @JvmStatic
    @Synchronized
    fun setActiveBackend(context: Context, key: String) {
        initBackends(context)
        // getBackend throws before the key is stored, so an unknown key never reaches the
        // settings.
        activeBackend = getBackend(key)
        settings(context).edit().putString(ACTIVE, key).apply()
    }

    /**
     * Sets the display name and the API key of a backend; an API key in the settings stays in force.
     *
     * @throws IllegalArgumentException for a key that names no backend
     */
    @JvmStatic
    @Synchronized
    fun updateBackend(context: Context, key: String, name: String, apiKey: String) {
        initBackends(context)
        getBackend(key).apply {
            // Changed on the in-memory Backend only; nothing is saved.
            this.name = name
            setAPIKey(settings(context).getString("$key.apiKey", null) ?: apiKey)
        }
    }

    private fun getBackend(key: String): Backend =
        backends[key] ?: throw IllegalArgumentException("Unknown backend $key")

    private fun settings(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    private fun readBackend(json: JSONObject, settings: SharedPreferences): Backend {
        val key = json.getString("key")
        val features = json.getJSONArray("features")
        // Settings overrides win field by field. Example: a "<key>.port" setting of 8443 is used;
        // without it the asset's port applies, and null when the asset has none. An unrecognised
        // time zone id yields GMT rather than an error.
        return Backend(
            key = key,
            name = json.getString("name"),
            protocol = json.getString("protocol"),
            host = settings.getString("$key.host", null) ?: json.getString("host"),
            port = if (settings.contains("$key.port")) settings.getInt("$key.port", 0)
            else json.optInt("port").takeIf { json.has("port") },
            timeZone = TimeZone.getTimeZone(json.getString("timeZone")),
            apiKey = settings.getString("$key.apiKey", null) ?: json.getString("apiKey"),
            features = (0 until features.length()).map { features.getString(it) }.toSet()
        )
    }
}
