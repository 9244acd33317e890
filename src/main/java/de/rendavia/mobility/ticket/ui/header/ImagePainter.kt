/*
 * Maps image data to a Compose painter; resources are loaded by id through painterResource.
 */
package de.rendavia.mobility.ticket.ui.header

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import de.rendavia.mobility.ticket.api.ImageData

@Composable
fun ImageData.asPainter(): Painter = when (this) {
    is ImageData.Resource -> painterResource(id)
}
