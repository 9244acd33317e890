/*
 * Dagger factory that builds EntitlementCodeBitmapGenerator instances from a provided coroutine
 * context. get() hands the context to the static newInstance, which can also be called directly
 * with a context of the caller's own.
 */
package de.rendavia.mobility.ticket.ui.common;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Dagger factory for EntitlementCodeBitmapGenerator. Every get() builds a new generator on the
 * provided context.
 */
public final class EntitlementCodeBitmapGenerator_Factory implements Factory<EntitlementCodeBitmapGenerator> {
    private final Provider<CoroutineContext> computeContextProvider;

    public EntitlementCodeBitmapGenerator_Factory(Provider<CoroutineContext> computeContextProvider) {
        this.computeContextProvider = computeContextProvider;
    }

    @Override
    public EntitlementCodeBitmapGenerator get() {
        // The provider is queried on every call, so each generator gets whatever context the
        // provider returns at that moment.
        return newInstance(computeContextProvider.get());
    }

    public static EntitlementCodeBitmapGenerator_Factory create(Provider<CoroutineContext> computeContextProvider) {
        return new EntitlementCodeBitmapGenerator_Factory(computeContextProvider);
    }

    public static EntitlementCodeBitmapGenerator newInstance(CoroutineContext computeContext) {
        return new EntitlementCodeBitmapGenerator(computeContext);
    }
}
