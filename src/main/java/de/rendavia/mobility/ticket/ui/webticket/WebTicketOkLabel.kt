/*
 * Shows the platform's localized OK string. The RowScope receiver limits its use to row content,
 * such as a button's label.
 */
package de.rendavia.mobility.ticket.ui.webticket

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun RowScope.WebTicketOkLabel() {
    Text(stringResource(android.R.string.ok))
}
