/*
 * Serializable service leg with its key, transport code, description and SimpleOdv stops, mapped
 * to capitalized JSON keys and converted to and from strings through the shared jsonPushParser.
 */
package net.belteria.push.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.push.util.jsonPushParser

@Serializable
data class Leg(
    @SerialName("Service")
    val service: String,
    @SerialName("ServiceKey")
    val serviceKey: String,
    @SerialName("MeansOfTransport")
    val meansOfTransport: Int,
    @SerialName("Description")
    val description: String,
    @SerialName("Stops")
    val stops: List<SimpleOdv>
)  {
    fun toJson(): String {
        return jsonPushParser.encodeToString(serializer(), this)
    }

    companion object {
        /**
         * Any decoding failure, such as malformed JSON or a missing field, is caught and returns
         * null.
         */
        fun fromJson(str: String): Leg? {
            return try {
                jsonPushParser.decodeFromString(serializer(), str)
            } catch (e: Throwable) {
                null
            }
        }
    }

}
