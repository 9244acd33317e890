/*
 * Turns ticket action ids into view-model calls, one coroutine per action.
 */
package de.rendavia.mobility.ticket.ui.webticket

import android.content.Context
import de.rendavia.mobility.ticket.ui.common.TicketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun WebViewTicketActionHandler(
    scope: CoroutineScope,
    viewModel: TicketViewModel,
    context: Context
): (String) -> Unit {
    // The lambda returns at once; onTicketAction runs later inside scope.
    return { actionId: String ->
        scope.launch { viewModel.onTicketAction(context, actionId) }
    }
}
