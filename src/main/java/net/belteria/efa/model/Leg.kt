/*
 * Holds one trip leg as a serializable value whose fields all have defaults, so decoding still
 * works when any field is missing; optional lists stay null when absent, while realtimeStatus
 * falls back to an empty list.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Leg(
    val duration: Int = 0,
    val distance: Int = 0,
    val isRealtimeControlled: Boolean = false,
    val realtimeStatus: List<RealtimeStatus> = listOf(),
    val origin: Location? = null,
    val destination: Location? = null,
    val transportation: Transportation? = null,
    val infos: List<Info>? = null,
    val hints: List<Hint>? = null,
    val stopSequence: List<Location>? = null,
    val footPathInfo: List<FootPathInfo>? = null,
    val coords: List<EFACoord>? = null,
    val pathDescriptions: List<PathDescription>? = null,
    val interchange: Interchange? = null,
    val toCoordsIndex: Int? = null
) {
    /**
     * Shows only origin, destination and transportation, leaving the potentially long stop,
     * coordinate and path lists out of the text.
     */
    override fun toString(): String {
        return "Leg(origin=$origin, destination=$destination, transportation=$transportation)"
    }
}
