/*
 * Lays out a ticket with an optional bar on top. Without a bar, the content is shown alone.
 * Otherwise, a column places a primary-coloured row above the content, and that row holds the
 * title and one text button per action.
 */
package de.rendavia.mobility.ticket.ui.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.rendavia.mobility.ticket.api.TopBar

/**
 * The ticket's [content], below its top bar with the bar's actions when it has one. A tap on an
 * action calls [ticketAction] with the action's id.
 */
@Composable
fun OptionalTicketTopBar(
    topBar: TopBar?,
    ticketAction: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    // Returning early keeps the content out of the Column, so a ticket without a bar is laid out
    // exactly as the content on its own.
    if (topBar == null) {
        content()
        return
    }
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes the remaining width through weight, so the action buttons keep their
            // natural size at the row's end.
            Text(
                text = topBar.title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 18.sp,
            )
            // Actions appear in list order, and an empty list shows the title alone.
            topBar.actions.forEach { action ->
                TextButton(onClick = { ticketAction(action.id) }) {
                    Text(action.label, color = MaterialTheme.colorScheme.onPrimary)
                }
            }
        }
        content()
    }
}
