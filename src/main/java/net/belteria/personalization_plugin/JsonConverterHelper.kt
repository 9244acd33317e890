/*
 * Builds JSON strings that describe a login outcome or status; each input that is present becomes
 * a keyed entry, and login parameters are serialized with kotlinx.serialization.
 */
package net.belteria.personalization_plugin

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.belteria.common.error.BelteriaError
import net.belteria.personalization.data.LoginParameters
import org.json.JSONObject

object JsonConverterHelper {

    private const val RESULT = "RESULT"
    private const val CODE = "CODE"
    private const val ERROR = "ERROR"

    fun convertLoginResultToJson(
        parameters: LoginParameters?,
        code: Int?,
        error: BelteriaError?
    ): String {
        return JSONObject().run {
            parameters?.let {
                // RESULT holds a JSON-encoded string rather than a nested object, so readers must
                // parse it a second time.
                put(RESULT, Json.encodeToString(it))
            }

            code?.let {
                put(CODE, it)
            }

            error?.let {
                put(ERROR, it.toJson())
            }

            return@run toString()
        }
    }

    fun convertLoginStatusToJson(
        parameters: LoginParameters?,
        code: Int
    ): String {
        return JSONObject().run {
            // Unlike the login result, CODE is always present here, even when parameters are null.
            put(CODE, code)

            parameters?.let {
                put(RESULT, Json.encodeToString(it))
            }

            return@run toString()
        }
    }

}
