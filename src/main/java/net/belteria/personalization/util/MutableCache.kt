/*
 * Keeps values of any type under string keys in one concurrent map; get casts to whatever type the
 * caller asks for, unchecked, and removeAll drops every key that shares a prefix.
 */
package net.belteria.personalization.util

import java.util.concurrent.ConcurrentHashMap

/** The store behind Cache: values by key, safe across threads. */
class MutableCache {
    private val values = ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = values[key] as T?

    fun put(key: String, value: Any) {
        values[key] = value
    }

    fun remove(key: String) {
        values.remove(key)
    }

    fun removeAll(prefix: String) {
        values.keys.removeIf { it.startsWith(prefix) }
    }

    fun clear() {
        values.clear()
    }
}
