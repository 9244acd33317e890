/*
 * Sets the viewModelFactory field of a TicketActivity. It does so either through an instance
 * holding a provider (injectMembers) or through the static method with a ready factory, which is
 * the path DaggerTicketRenderingComponent uses.
 */
package de.rendavia.mobility.ticket.ui.common;

import dagger.MembersInjector;

import de.rendavia.mobility.core.ui.ViewModelFactory;

import javax.inject.Provider;

public final class TicketActivity_MembersInjector implements MembersInjector<TicketActivity> {
    private final Provider<ViewModelFactory.Factory> viewModelFactoryProvider;

    public TicketActivity_MembersInjector(final Provider<ViewModelFactory.Factory> viewModelFactory) {
        this.viewModelFactoryProvider = viewModelFactory;
    }

    public static MembersInjector<TicketActivity> create(final Provider<ViewModelFactory.Factory> viewModelFactory) {
        return new TicketActivity_MembersInjector(viewModelFactory);
    }

    @Override
    public void injectMembers(final TicketActivity instance) {
        // Calls get on the provider again for each activity that is injected.
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectViewModelFactory(final TicketActivity instance, final ViewModelFactory.Factory viewModelFactory) {
        // Assigns the field directly, which works only because the field is visible within this
        // package.
        instance.viewModelFactory = viewModelFactory;
    }
}
