/*
 * Builds SeasonTicketListViewModel instances for dependency injection. The constructor only stores
 * a Provider for the storable product repository and one for the network time utilities. get()
 * resolves both and passes them to newInstance, which calls the view model's constructor. The
 * static create and newInstance let callers build the factory or the view model without an
 * existing factory instance.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import dagger.internal.Factory;

import de.rendavia.mticket.common.NetworkTimeUtils;
import de.rendavia.mticket.peer.product.StorableProductRepository;

import javax.inject.Provider;

public final class SeasonTicketListViewModel_Factory implements Factory<SeasonTicketListViewModel> {
    private final Provider<StorableProductRepository> storableProductRepositoryProvider;

    private final Provider<NetworkTimeUtils> networkTimeUtilsProvider;

    public SeasonTicketListViewModel_Factory(
            Provider<StorableProductRepository> storableProductRepositoryProvider,
            Provider<NetworkTimeUtils> networkTimeUtilsProvider) {
        this.storableProductRepositoryProvider = storableProductRepositoryProvider;
        this.networkTimeUtilsProvider = networkTimeUtilsProvider;
    }

    @Override
    public SeasonTicketListViewModel get() {
        // Providers are resolved on every call, repository first and time utilities second,
        // matching the view model constructor's parameter order. Each call returns a new view
        // model.
        return newInstance(storableProductRepositoryProvider.get(), networkTimeUtilsProvider.get());
    }

    public static SeasonTicketListViewModel_Factory create(
            Provider<StorableProductRepository> storableProductRepositoryProvider,
            Provider<NetworkTimeUtils> networkTimeUtilsProvider) {
        return new SeasonTicketListViewModel_Factory(storableProductRepositoryProvider, networkTimeUtilsProvider);
    }

    /**
     * Takes dependencies that are already resolved, so a view model can be built from given
     * instances without any Provider.
     */
    public static SeasonTicketListViewModel newInstance(
            StorableProductRepository storableProductRepository, NetworkTimeUtils networkTimeUtils) {
        return new SeasonTicketListViewModel(storableProductRepository, networkTimeUtils);
    }
}
