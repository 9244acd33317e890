/*
 * Dagger factory for BitmapHelper. It stores the context provider when created, and each get()
 * reads the provider and builds a new helper through newInstance. newInstance also serves callers
 * that already hold a context.
 */
package de.rendavia.mobility.core.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

/**
 * Dagger factory for BitmapHelper. Every get() builds a new helper on the provided context.
 */
public final class BitmapHelper_Factory implements Factory<BitmapHelper> {
    private final Provider<CoroutineContext> computeContextProvider;

    public BitmapHelper_Factory(Provider<CoroutineContext> computeContextProvider) {
        this.computeContextProvider = computeContextProvider;
    }

    @Override
    public BitmapHelper get() {
        // The provider is read on every get(), so its scoping decides whether helpers share one
        // context.
        return newInstance(computeContextProvider.get());
    }

    public static BitmapHelper_Factory create(Provider<CoroutineContext> computeContextProvider) {
        return new BitmapHelper_Factory(computeContextProvider);
    }

    public static BitmapHelper newInstance(CoroutineContext computeContext) {
        return new BitmapHelper(computeContext);
    }
}
