/*
 * Creates SeasonTicketRepositoryImpl for dependency injection. It holds a Provider for the
 * coroutine dispatchers and one for the storage repository. get() resolves both and passes them to
 * newInstance, which calls the repository's constructor. create and newInstance offer the same two
 * steps statically.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import dagger.internal.Factory;

import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.utils.CoDispatchers;

import javax.inject.Provider;

public final class SeasonTicketRepositoryImpl_Factory implements Factory<SeasonTicketRepositoryImpl> {
    private final Provider<CoDispatchers> coDispatchersProvider;

    private final Provider<StorageRepository> storageRepositoryProvider;

    public SeasonTicketRepositoryImpl_Factory(Provider<CoDispatchers> coDispatchersProvider,
            Provider<StorageRepository> storageRepositoryProvider) {
        this.coDispatchersProvider = coDispatchersProvider;
        this.storageRepositoryProvider = storageRepositoryProvider;
    }

    @Override
    public SeasonTicketRepositoryImpl get() {
        // Dispatchers are resolved first and storage second, matching the constructor's parameter
        // order. Each call yields a new repository.
        return newInstance(coDispatchersProvider.get(), storageRepositoryProvider.get());
    }

    public static SeasonTicketRepositoryImpl_Factory create(
            Provider<CoDispatchers> coDispatchersProvider,
            Provider<StorageRepository> storageRepositoryProvider) {
        return new SeasonTicketRepositoryImpl_Factory(coDispatchersProvider, storageRepositoryProvider);
    }

    public static SeasonTicketRepositoryImpl newInstance(CoDispatchers coDispatchers,
            StorageRepository storageRepository) {
        return new SeasonTicketRepositoryImpl(coDispatchers, storageRepository);
    }
}
