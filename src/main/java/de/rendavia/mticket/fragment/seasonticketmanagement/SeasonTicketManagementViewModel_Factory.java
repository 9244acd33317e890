/*
 * Supplies SeasonTicketManagementViewModel to dependency injection from five Providers: season
 * tickets, products, storable products, description assembly and coroutine dispatchers. The
 * constructor only stores the Providers, and nothing is resolved until get() runs. get() resolves
 * all five and passes them to newInstance in the order the view model's constructor takes them.
 * The parameter order of the constructor, create and newInstance must therefore stay in step.
 * create mirrors the constructor as a static entry point.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import dagger.internal.Factory;

import de.rendavia.mticket.buyticket.product.ProductRepository;
import de.rendavia.mticket.model.product.ProductDescriptionAssembler;
import de.rendavia.mticket.peer.product.StorableProductRepository;
import de.rendavia.mticket.utils.CoDispatchers;

import javax.inject.Provider;

public final class SeasonTicketManagementViewModel_Factory implements Factory<SeasonTicketManagementViewModel> {
    private final Provider<SeasonTicketRepository> seasonTicketRepositoryProvider;

    private final Provider<ProductRepository> productRepositoryProvider;

    private final Provider<StorableProductRepository> storableProductRepositoryProvider;

    private final Provider<ProductDescriptionAssembler> descriptionAssemblerProvider;

    private final Provider<CoDispatchers> coDispatchersProvider;

    /**
     * The Providers are kept unresolved, so each dependency is only obtained when a view model is
     * actually requested.
     */
    public SeasonTicketManagementViewModel_Factory(
            Provider<SeasonTicketRepository> seasonTicketRepositoryProvider,
            Provider<ProductRepository> productRepositoryProvider,
            Provider<StorableProductRepository> storableProductRepositoryProvider,
            Provider<ProductDescriptionAssembler> descriptionAssemblerProvider,
            Provider<CoDispatchers> coDispatchersProvider) {
        this.seasonTicketRepositoryProvider = seasonTicketRepositoryProvider;
        this.productRepositoryProvider = productRepositoryProvider;
        this.storableProductRepositoryProvider = storableProductRepositoryProvider;
        this.descriptionAssemblerProvider = descriptionAssemblerProvider;
        this.coDispatchersProvider = coDispatchersProvider;
    }

    @Override
    public SeasonTicketManagementViewModel get() {
        // Each call resolves all five Providers anew and returns a new view model. Whether the
        // dependencies themselves are shared between view models depends on their bindings.
        return newInstance(
                seasonTicketRepositoryProvider.get(),
                productRepositoryProvider.get(),
                storableProductRepositoryProvider.get(),
                descriptionAssemblerProvider.get(),
                coDispatchersProvider.get());
    }

    public static SeasonTicketManagementViewModel_Factory create(
            Provider<SeasonTicketRepository> seasonTicketRepositoryProvider,
            Provider<ProductRepository> productRepositoryProvider,
            Provider<StorableProductRepository> storableProductRepositoryProvider,
            Provider<ProductDescriptionAssembler> descriptionAssemblerProvider,
            Provider<CoDispatchers> coDispatchersProvider) {
        return new SeasonTicketManagementViewModel_Factory(
                seasonTicketRepositoryProvider,
                productRepositoryProvider,
                storableProductRepositoryProvider,
                descriptionAssemblerProvider,
                coDispatchersProvider);
    }

    /**
     * Accepts already resolved dependencies, so the view model can be built directly from given
     * instances.
     */
    public static SeasonTicketManagementViewModel newInstance(
            SeasonTicketRepository seasonTicketRepository,
            ProductRepository productRepository,
            StorableProductRepository storableProductRepository,
            ProductDescriptionAssembler descriptionAssembler,
            CoDispatchers coDispatchers) {
        return new SeasonTicketManagementViewModel(
                seasonTicketRepository,
                productRepository,
                storableProductRepository,
                descriptionAssembler,
                coDispatchers);
    }
}
