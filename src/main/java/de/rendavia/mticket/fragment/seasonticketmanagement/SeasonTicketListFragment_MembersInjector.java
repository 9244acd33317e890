/*
 * Puts a MobileShopViewModelFactory into a SeasonTicketListFragment. injectMembers takes one
 * factory from the stored Provider on each call and hands it to the static helper, which writes it
 * straight into the fragment's viewModelFactoryProvider field.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import dagger.MembersInjector;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import javax.inject.Provider;

public final class SeasonTicketListFragment_MembersInjector implements MembersInjector<SeasonTicketListFragment> {
    private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

    public SeasonTicketListFragment_MembersInjector(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<SeasonTicketListFragment> create(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        return new SeasonTicketListFragment_MembersInjector(viewModelFactoryProvider);
    }


    @Override
    public void injectMembers(SeasonTicketListFragment instance) {
        // The Provider is asked again for every fragment that is injected. Whether the same
        // factory object comes back depends on how the Provider is bound.
        injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
    }

    /**
     * The factory can also be passed in directly, without a Provider. The fragment field is simply
     * overwritten.
     */
    public static void injectViewModelFactoryProvider(SeasonTicketListFragment instance, MobileShopViewModelFactory viewModelFactoryProvider) {
        instance.viewModelFactoryProvider = viewModelFactoryProvider;
    }
}
