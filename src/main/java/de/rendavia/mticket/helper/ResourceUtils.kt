/*
 * Reads the app's current language from the first locale of the resources' configuration, such as
 * "de".
 */
package de.rendavia.mticket.helper

import android.content.res.Resources

object ResourceUtils {
    /**
     * The ISO 639 code of the language the app shows.
     */
    @JvmStatic
    fun getAppLanguageISO(resources: Resources): String = resources.configuration.locales[0].language
}
