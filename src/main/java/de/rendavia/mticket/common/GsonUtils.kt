/*
 * Hands every caller the same Gson instance, created once with default settings.
 */
package de.rendavia.mticket.common

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
