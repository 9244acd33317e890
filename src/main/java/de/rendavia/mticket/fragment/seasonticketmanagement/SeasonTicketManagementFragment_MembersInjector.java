/*
 * Puts a MobileShopViewModelFactory into a SeasonTicketManagementFragment. injectMembers fetches
 * one factory from the stored Provider per call and passes it to the static helper, which assigns
 * it directly to the fragment's viewModelFactoryProvider field.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import dagger.MembersInjector;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import javax.inject.Provider;

public final class SeasonTicketManagementFragment_MembersInjector implements MembersInjector<SeasonTicketManagementFragment> {
    private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

    public SeasonTicketManagementFragment_MembersInjector(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<SeasonTicketManagementFragment> create(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        return new SeasonTicketManagementFragment_MembersInjector(viewModelFactoryProvider);
    }


    @Override
    public void injectMembers(SeasonTicketManagementFragment instance) {
        // A fresh get() runs for each injected fragment. Whether fragments share one factory
        // depends on the Provider's binding.
        injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
    }

    /**
     * The factory can also be passed in directly when it is already available. The existing field
     * value is replaced.
     */
    public static void injectViewModelFactoryProvider(SeasonTicketManagementFragment instance, MobileShopViewModelFactory viewModelFactoryProvider) {
        instance.viewModelFactoryProvider = viewModelFactoryProvider;
    }
}
