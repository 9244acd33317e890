/*
 * Builds TicketViewModel instances by combining five injected providers with a SavedStateHandle
 * supplied on each call. The providers are kept as given and are only resolved when get() runs, so
 * each view model receives whatever instances they return at that point. create() and
 * newInstance() are static entry points: the first wraps providers into a factory, and the second
 * calls the constructor directly with ready values.
 */
package de.rendavia.mobility.ticket.ui.common;

import androidx.lifecycle.SavedStateHandle;

import de.rendavia.mobility.ticket.api.GetTicketUseCase;
import de.rendavia.mobility.ticket.api.TicketActionUseCase;
import de.rendavia.mobility.ticket.ui.nativeticket.NativeTicketPresenter;
import de.rendavia.mobility.ticket.ui.webticket.WebTicketPresenter;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Assisted factory for TicketViewModel: get() resolves every provider and takes the
 * SavedStateHandle from the caller, so each call builds a new view model.
 */
public final class TicketViewModel_Factory {
    private final Provider<TicketActionUseCase> ticketActionUseCaseProvider;

    private final Provider<GetTicketUseCase> getTicketUseCaseProvider;

    private final Provider<NativeTicketPresenter> nativeTicketPresenterProvider;

    private final Provider<WebTicketPresenter> webTicketPresenterProvider;

    /**
     * Supplies the context on which the view model's ticket flow runs its upstream work through
     * flowOn.
     */
    private final Provider<CoroutineContext> imageRequestDispatcherProvider;

    public TicketViewModel_Factory(Provider<TicketActionUseCase> ticketActionUseCaseProvider,
            Provider<GetTicketUseCase> getTicketUseCaseProvider,
            Provider<NativeTicketPresenter> nativeTicketPresenterProvider,
            Provider<WebTicketPresenter> webTicketPresenterProvider,
            Provider<CoroutineContext> imageRequestDispatcherProvider) {
        // The providers are stored without checks, so a null provider only fails when get() calls
        // it.
        this.ticketActionUseCaseProvider = ticketActionUseCaseProvider;
        this.getTicketUseCaseProvider = getTicketUseCaseProvider;
        this.nativeTicketPresenterProvider = nativeTicketPresenterProvider;
        this.webTicketPresenterProvider = webTicketPresenterProvider;
        this.imageRequestDispatcherProvider = imageRequestDispatcherProvider;
    }

    public TicketViewModel get(SavedStateHandle savedStateHandle) {
        // The providers are resolved from left to right, and the arguments follow the
        // TicketViewModel constructor's order, with the caller's SavedStateHandle fifth, between
        // the presenters and the coroutine context.
        return newInstance(ticketActionUseCaseProvider.get(), getTicketUseCaseProvider.get(), nativeTicketPresenterProvider.get(), webTicketPresenterProvider.get(), savedStateHandle, imageRequestDispatcherProvider.get());
    }

    public static TicketViewModel_Factory create(
            Provider<TicketActionUseCase> ticketActionUseCaseProvider,
            Provider<GetTicketUseCase> getTicketUseCaseProvider,
            Provider<NativeTicketPresenter> nativeTicketPresenterProvider,
            Provider<WebTicketPresenter> webTicketPresenterProvider,
            Provider<CoroutineContext> imageRequestDispatcherProvider) {
        // Only wraps the providers; nothing is resolved until get() is called.
        return new TicketViewModel_Factory(ticketActionUseCaseProvider, getTicketUseCaseProvider, nativeTicketPresenterProvider, webTicketPresenterProvider, imageRequestDispatcherProvider);
    }

    public static TicketViewModel newInstance(TicketActionUseCase ticketActionUseCase,
            GetTicketUseCase getTicketUseCase, NativeTicketPresenter nativeTicketPresenter,
            WebTicketPresenter webTicketPresenter, SavedStateHandle savedStateHandle,
            CoroutineContext imageRequestDispatcher) {
        // Bypasses the providers entirely, so every dependency must already be built by the
        // caller.
        return new TicketViewModel(ticketActionUseCase, getTicketUseCase, nativeTicketPresenter, webTicketPresenter, savedStateHandle, imageRequestDispatcher);
    }
}
