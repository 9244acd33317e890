/*
 * Says whether a logo is shown, as a drawable resource id with an animation flag, or no logo at
 * all.
 */
package de.rendavia.mobility.ticket.ui.webticket

import androidx.compose.runtime.Stable

@Stable
internal sealed class AnimatedLogoState {
    @Stable
    data class Logo(
        val logo: Int, // drawable resource
        val runAnimation: Boolean,
    ) : AnimatedLogoState()

    @Stable
    data object None : AnimatedLogoState()
}
