/*
 * Adapts TicketViewModel_Factory to the TicketViewModel.Factory interface. It passes the
 * SavedStateHandle supplied at creation time straight to delegateFactory.get, which builds a
 * TicketViewModel.
 */
package de.rendavia.mobility.ticket.ui.common;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TicketViewModel_Factory_Impl implements TicketViewModel.Factory {
    private final TicketViewModel_Factory delegateFactory;

    TicketViewModel_Factory_Impl(final TicketViewModel_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public TicketViewModel create(final SavedStateHandle savedStateHandle) {
        return delegateFactory.get(savedStateHandle);
    }

    public static Provider<TicketViewModel.Factory> create(final TicketViewModel_Factory delegateFactory) {
        // Wrapping the adapter in InstanceFactory means every get on the returned provider yields
        // this one adapter.
        return InstanceFactory.create(new TicketViewModel_Factory_Impl(delegateFactory));
    }
}
