/*
 * Builds NativeTicketPresenter instances from five injected providers: the code bitmap generator,
 * a bitmap helper, a time source, the secured ticket use case and a coroutine context. The
 * providers are stored unresolved and queried on every get(), which hands the values to the static
 * newInstance. create() wraps providers into a factory, while newInstance() builds a presenter
 * from ready values without any provider.
 */
package de.rendavia.mobility.ticket.ui.nativeticket;

import dagger.internal.Factory;

import de.rendavia.mobility.core.ui.BitmapHelper;
import de.rendavia.mobility.ticket.api.GetSecuredTicketUseCase;
import de.rendavia.mobility.ticket.ui.common.EntitlementCodeBitmapGenerator;
import de.rendavia.networktime.TimeProvider;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Dagger factory for NativeTicketPresenter. Every get() resolves all five providers and builds a
 * new presenter.
 */
public final class NativeTicketPresenter_Factory implements Factory<NativeTicketPresenter> {
    private final Provider<EntitlementCodeBitmapGenerator> entitlementCodeBitmapGeneratorProvider;

    private final Provider<BitmapHelper> bitmapHelperProvider;

    /**
     * Named without the Provider suffix, yet like the other fields it holds a Provider and is
     * resolved on each get().
     */
    private final Provider<TimeProvider> timeProvider;

    private final Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider;

    private final Provider<CoroutineContext> computeContextProvider;

    public NativeTicketPresenter_Factory(
            Provider<EntitlementCodeBitmapGenerator> entitlementCodeBitmapGeneratorProvider,
            Provider<BitmapHelper> bitmapHelperProvider, Provider<TimeProvider> timeProvider,
            Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider,
            Provider<CoroutineContext> computeContextProvider) {
        this.entitlementCodeBitmapGeneratorProvider = entitlementCodeBitmapGeneratorProvider;
        this.bitmapHelperProvider = bitmapHelperProvider;
        this.timeProvider = timeProvider;
        this.getSecuredTicketUseCaseProvider = getSecuredTicketUseCaseProvider;
        this.computeContextProvider = computeContextProvider;
    }

    @Override
    public NativeTicketPresenter get() {
        // Java evaluates these arguments from left to right, so the providers are resolved in
        // constructor order, with the compute context last.
        return newInstance(entitlementCodeBitmapGeneratorProvider.get(), bitmapHelperProvider.get(), timeProvider.get(), getSecuredTicketUseCaseProvider.get(), computeContextProvider.get());
    }

    public static NativeTicketPresenter_Factory create(
            Provider<EntitlementCodeBitmapGenerator> entitlementCodeBitmapGeneratorProvider,
            Provider<BitmapHelper> bitmapHelperProvider, Provider<TimeProvider> timeProvider,
            Provider<GetSecuredTicketUseCase> getSecuredTicketUseCaseProvider,
            Provider<CoroutineContext> computeContextProvider) {
        return new NativeTicketPresenter_Factory(entitlementCodeBitmapGeneratorProvider, bitmapHelperProvider, timeProvider, getSecuredTicketUseCaseProvider, computeContextProvider);
    }

    public static NativeTicketPresenter newInstance(
            EntitlementCodeBitmapGenerator entitlementCodeBitmapGenerator, BitmapHelper bitmapHelper,
            TimeProvider timeProvider, GetSecuredTicketUseCase getSecuredTicketUseCase,
            CoroutineContext computeContext) {
        // Direct constructor call. Arguments must stay in the order the presenter's constructor
        // declares.
        return new NativeTicketPresenter(entitlementCodeBitmapGenerator, bitmapHelper, timeProvider, getSecuredTicketUseCase, computeContext);
    }
}
