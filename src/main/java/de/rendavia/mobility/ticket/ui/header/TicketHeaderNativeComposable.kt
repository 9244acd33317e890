/*
 * Renders the native ticket header as a translucent grey bar of fixed height. The bar has a close
 * button at the start and, at the end, nothing, a seconds counter shown as minutes and seconds, or
 * the walking dot animation. The counter text is held in remembered state and refreshed by an
 * effect keyed on the seconds. The walking dot is a Drawable configured from the header's
 * reference time and shown through a drawable painter.
 */
package de.rendavia.mobility.ticket.ui.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import de.rendavia.mobility.ticket.ui.R
import de.rendavia.mobility.ticket.ui.elements.WalkingDotConfig
import de.rendavia.mobility.ticket.ui.elements.WalkingDotDrawable
import kotlin.math.abs

/**
 * Shows the header for one native variant. close is invoked only by the close button's tap.
 */
@Composable
fun TicketHeaderNativeComposable(
    ticketHeader: HeaderVariant.Native,
    close: () -> Unit,
) {
    // SpaceBetween pushes the close button to the start and the variant's element to the end; with
    // None, only the button remains.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.eos_mob_ticket__ticket_header_height))
            .background(
                color = Color(0xFF9C9C9C).copy(alpha = 0.90f),
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = close) {
            Icon(imageVector = TicketUiTokens.TicketIcons.CloseBoldIcon,
                contentDescription = stringResource(R.string.eos_mob_ticket__cd_close)
            )
        }
        when (ticketHeader) {
            // No element: the bar shows only the close button.
            HeaderVariant.Native.None -> {

            }
            is HeaderVariant.Native.TimerSeconds -> {
                // remember without a key keeps the same holder across recompositions, so the
                // effect below updates it in place.
                val counterText = remember {
                    mutableStateOf("")
                }
                // Keyed on the seconds value, so the text is rebuilt only when it changes. The
                // first frame shows the empty initial text, because the effect runs after
                // composition.
                LaunchedEffect(ticketHeader.seconds) {
                    counterText.value = ticketHeader.seconds.formatTimer()
                }

                Text(
                    text = counterText.value,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = Color.White,
                    fontSize = 18.sp,
                )
            }
            is HeaderVariant.Native.WalkingDot -> {
                // A new drawable is made on every recomposition. Each frame is computed from the
                // clock and referenceTime, so a replacement still shows the dot where the old one
                // would have.
                val walkingDotDrawable = WalkingDotDrawable()
                // The dot colors are read from resources and the theme during composition, so they
                // follow the current configuration.
                walkingDotDrawable.setConfig(
                    WalkingDotConfig(
                        stepCount = 6,
                        stepsBehind = 3,
                        referenceTimeMs = ticketHeader.referenceTime,
                        stepDurationMs = 375,
                        loopDurationMs = 1_500,
                        sizeRatio = 0.53f,
                        baseColor = colorResource(id = R.color.eos_mob_ticket__ticket_walking_dot_normal).toArgb(),
                        activeColor = MaterialTheme.colorScheme.primary.toArgb(),
                    )
                )
                // With 6 steps of 375 ms, the head crosses the row once per 1500 ms loop, and each
                // dot's diameter is 53% of its slot. ContentScale.Fit keeps the drawable's 6:1
                // intrinsic ratio inside the 13 dp image height.
                Image(
                    painter = rememberDrawablePainter(drawable = walkingDotDrawable),
                    contentDescription = null,
                    modifier = Modifier
                        .height(13.dp)
                        .padding(horizontal = 12.dp)
                        .testTag("walkingDotTag"),
                    contentScale = ContentScale.Fit
                )
            }
            else -> {

            }
        }
    }
}

/**
 * Formats signed seconds as minutes and seconds. Minutes are not capped, so 3725 gives "62:05",
 * and a negative value keeps one leading sign, so -75 gives "-01:15".
 */
private fun Int.formatTimer(): String {
    // The sign is taken off first so that both fields print as non-negative, rather than "-1:-15".
    val sign = if (this < 0) "-" else ""
    val value = abs(this)
    val minutes = value / 60
    val seconds = value % 60
    return "%s%02d:%02d".format(sign, minutes, seconds)
}
