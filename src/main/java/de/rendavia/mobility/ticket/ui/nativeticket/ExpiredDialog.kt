/*
 * Shows a modal alert that the ticket has expired. The OK button and any dismissal request, such
 * as back or a tap outside, both call close, so the caller alone decides what happens next. Test
 * tags on the dialog and button let UI tests find them.
 */
package de.rendavia.mobility.ticket.ui.nativeticket

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun ExpiredDialog(close: () -> Unit) {
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(
                onClick = close,
                Modifier.testTag("expiredDialogOkTag")
            ) {
                Text("OK")
            }
        },
        modifier = Modifier
            .testTag("expiredDialogTag"),
        title = { Text("Ticket Expired") },
        text = { Text("The ticket is expired. Press the button to go back to the last screen.") }
    )
}
