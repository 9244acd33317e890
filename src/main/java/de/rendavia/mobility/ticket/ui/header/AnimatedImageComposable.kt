/*
 * Shows an image that slides horizontally across its space without end. An infinite transition
 * animates a bias from -1 to 1, and the image, scaled to fill the height, is aligned by that bias.
 */
package de.rendavia.mobility.ticket.ui.header

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import de.rendavia.mobility.ticket.api.AnimatedImageElement
import de.rendavia.mobility.ticket.api.ImageData

/**
 * What one animated image needs: its source, its easing kind, and whether the slide reverses or
 * restarts.
 */
data class AnimatedImageUi(
    val image: ImageData,
    val animationType: AnimatedImageElement.AnimationType,
    val repeatMode: RepeatMode,
)

/** The time the image takes to slide from one end of its row to the other. */
private const val SLIDE_DURATION_MS = 2_000

/**
 * Slides the image across its row without end, back and forth or over again by the repeat mode.
 */
@Composable
fun AnimatedImageComposable(animatedImageUi: AnimatedImageUi, modifier: Modifier = Modifier) {
    // This when is an expression over the enum, so a new animation type will not compile until it
    // is given an easing here.
    val easing = when (animatedImageUi.animationType) {
        AnimatedImageElement.AnimationType.LINEAR -> LinearEasing
    }
    // A bias of -1 aligns the image with the row's start and 1 with the row's end. With
    // RepeatMode.Reverse the image swings back; with Restart it jumps back to -1.
    val position by rememberInfiniteTransition(label = "animatedImage").animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(SLIDE_DURATION_MS, easing = easing), animatedImageUi.repeatMode),
        label = "position",
    )
    Image(
        painter = animatedImageUi.image.asPainter(),
        contentDescription = null,
        modifier = modifier,
        alignment = BiasAlignment(horizontalBias = position, verticalBias = 0f),
        contentScale = ContentScale.FillHeight,
    )
}
