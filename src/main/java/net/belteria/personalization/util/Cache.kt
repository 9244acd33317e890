/*
 * Keeps one file-private MutableCache behind a global object, so all callers share the same
 * entries.
 */
package net.belteria.personalization.util

private val cache = MutableCache()

object Cache {
    object Keys {
        const val userProfile = "userProfile"
    }

    operator fun <T> get(key: String): T? {
        return cache.get(key)
    }

    // Passing null deletes the key rather than storing null.
    fun <T : Any> put(key: String, value: T?) {
        if (value == null) {
            cache.remove(key)
        } else {
            cache.put(key, value)
        }
    }

    fun remove(key: String) {
        cache.remove(key)
    }

    fun removeAll(prefix: String) {
        cache.removeAll(prefix)
    }

    fun clear() {
        cache.clear()
    }
}
