/*
 * Collects error events while the owner is at least started and shows each unhandled one in a
 * dialog. Collection stops when the owner drops below started and resumes when it starts again.
 */
package de.rendavia.mobility.core.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.rendavia.mobility.core.utils.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Shows each new error of [errorFlow] while [lifecycleOwner] is started, in a dialog with the
 * error's message; closing the dialog calls [onCancel]. The owner is the screen's activity.
 * [navController] and [actionDestinationId] name the navigation destination of hosts that route
 * errors through a navigation graph; this module's screen has none (its navController lambda
 * throws), so the dialog is shown here and neither is used.
 */
@Suppress("UNUSED_PARAMETER")
fun errorFlowCollector(
    lifecycleOwner: LifecycleOwner,
    errorFlow: Flow<Event<Throwable>>,
    navController: () -> Any,
    actionDestinationId: String,
    onCancel: () -> Unit,
) {
    // The owner must be an Activity, which serves as the dialog's context; any other owner throws
    // ClassCastException here.
    val activity = lifecycleOwner as Activity
    lifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle restarts collection on every start, so a flow that replays its last
        // event delivers it again. The once check keeps that replay from opening a second dialog.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            errorFlow.collect { event ->
                if (event.once) {
                    // Taking the value marks the event handled, so later collections skip it.
                    val throwable = event.takeValue()
                    // Falls back to toString when the throwable has no localized message. The OK
                    // button only closes the dialog, which then calls onCancel through the dismiss
                    // listener.
                    AlertDialog.Builder(activity)
                        .setMessage(throwable.localizedMessage ?: throwable.toString())
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener { onCancel() }
                        .show()
                }
            }
        }
    }
}
