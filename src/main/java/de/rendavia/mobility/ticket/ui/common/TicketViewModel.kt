/*
 * Holds the state of one ticket screen. It reads the source key and ticket id from saved state,
 * follows the ticket through the use case, and switches to the web or native presenter by the kind
 * of details. The resulting UI is shared as a StateFlow that starts when the view model is
 * created, and any failure is published as an event on the error flow. Ticket actions are
 * forwarded with the same key and id.
 */
package de.rendavia.mobility.ticket.ui.common

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import de.rendavia.mobility.core.coroutines.ComputeContext
import de.rendavia.mobility.core.ui.SavedStateViewModelFactory
import de.rendavia.mobility.core.utils.Event
import de.rendavia.mobility.ticket.api.GetTicketUseCase
import de.rendavia.mobility.ticket.api.Ticket
import de.rendavia.mobility.ticket.api.TicketActionUseCase
import de.rendavia.mobility.ticket.api.WebViewTicket
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketPresenter
import de.rendavia.mobility.ticket.ui.webticket.DisplayTicketUi
import de.rendavia.mobility.ticket.ui.webticket.WebTicketPresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/**
 * The ticket named by the screen's arguments ("sourceKey", "ticketId"), as the UI of its kind;
 * failures go to [error].
 */
internal class TicketViewModel @AssistedInject constructor(
    private val ticketActionUseCase: TicketActionUseCase,
    getTicketUseCase: GetTicketUseCase,
    nativeTicketPresenter: NativeTicketPresenter,
    webTicketPresenter: WebTicketPresenter,
    @Assisted savedStateHandle: SavedStateHandle,
    @ComputeContext imageRequestDispatcher: CoroutineContext,
) : ViewModel() {
    /**
     * A missing argument becomes an empty string rather than an error, and the use case is still
     * queried with it.
     */
    private val sourceKey: String = savedStateHandle[TicketActivity.EXTRA_SOURCE_KEY] ?: ""
    private val ticketId: String = savedStateHandle[TicketActivity.EXTRA_TICKET_ID] ?: ""

    /**
     * Starts from Event.handled(), the value observers get before any failure is set.
     */
    private val _error = MutableStateFlow(Event.handled<Throwable>())
    val error: StateFlow<Event<Throwable>> = _error

    /**
     * flatMapLatest cancels the previous presenter flow whenever the use case emits again, so only
     * the newest ticket drives the screen.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val ticket: StateFlow<DisplayTicketUi?> = getTicketUseCase.ticketFlow(sourceKey, ticketId)
        .flatMapLatest { resource ->
            val displayTicket = resource.value
            val throwable = resource.throwable
            // Failures end up in error in both ways: a resource throwable is published directly,
            // and exceptions thrown downstream, such as the unknown-details case, reach catch.
            // Because stateIn keeps its last value, the screen keeps showing the last ticket UI
            // rather than clearing it.
            when {
                throwable != null -> emptyFlow<DisplayTicketUi>().also { _error.value = Event(throwable) }
                // A resource with neither a value nor a throwable also emits nothing.
                displayTicket == null -> emptyFlow()
                else -> when (val details = displayTicket.details) {
                    is WebViewTicket -> webTicketPresenter.ticketFlow(details)
                    is Ticket -> nativeTicketPresenter.ticketFlow(details)
                    else -> throw IllegalArgumentException("Cannot show ticket details ${details::class.java.name}")
                }
            }
        }
        .catch { _error.value = Event(it) }
        .flowOn(imageRequestDispatcher)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Suspends until the use case has handled the action. The caller supplies the Context, and the
     * view model does not keep it.
     */
    suspend fun onTicketAction(context: Context, actionId: String) {
        ticketActionUseCase.onTicketAction(context, sourceKey, ticketId, actionId)
    }

    /**
     * Lets the injector build a view model with the SavedStateHandle supplied when it is created.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<TicketViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): TicketViewModel
    }
}
