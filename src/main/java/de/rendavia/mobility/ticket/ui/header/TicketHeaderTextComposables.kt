/*
 * Draws the text headers above a ticket. Both variants pass their white text lines into one shared
 * band, which takes its background colour from the ticket state and stacks the lines, vertically
 * centred, at the header height.
 */
package de.rendavia.mobility.ticket.ui.header

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.rendavia.mobility.ticket.ui.R
import de.rendavia.mobility.ticket.ui.webticket.TicketState

/**
 * Shows only the bold title, in the band coloured by the info's state.
 */
@Composable
fun TicketHeaderOneComposable(info: HeaderVariant.One, modifier: Modifier = Modifier) {
    TicketHeaderTexts(info.state, modifier) {
        Text(info.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shows the title above a smaller subtitle, both in white, in the band coloured by the info's
 * state.
 */
@Composable
fun TicketHeaderTwoComposable(info: HeaderVariant.Two, modifier: Modifier = Modifier) {
    TicketHeaderTexts(info.state, modifier) {
        Text(info.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(info.subtitle, color = Color.White, fontSize = 14.sp)
    }
}

/** A header-high band in the colour of the ticket's state, holding the texts. */
@Composable
private fun TicketHeaderTexts(state: TicketState, modifier: Modifier, texts: @Composable () -> Unit) {
    // This when is an expression over TicketState, so a new state will not compile until it has a
    // colour. FUTURE uses the same grey value as the native header bar, but without its
    // transparency.
    val color = when (state) {
        TicketState.VALID -> MaterialTheme.colorScheme.primary
        TicketState.FUTURE -> Color(0xFF9C9C9C)
        TicketState.WARN -> Color(0xFFE09A00)
        TicketState.INVALID -> colorResource(R.color.eos_ui_error)
    }
    // The caller's modifier comes first, so its own size or padding applies before the band sets
    // full width and header height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.eos_mob_ticket__ticket_header_height))
            .background(color)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        texts()
    }
}
