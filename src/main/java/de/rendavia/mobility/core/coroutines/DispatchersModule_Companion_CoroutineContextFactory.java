/*
 * Dagger factory for the companion's compute context. create() returns one shared factory kept in
 * a holder class, and get() calls the provider method each time.
 */
package de.rendavia.mobility.core.coroutines;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.coroutines.CoroutineContext;

/**
 * Dagger factory for the @ComputeContext coroutine context of DispatchersModule. It has no
 * inputs, so one shared instance serves every create().
 */
public final class DispatchersModule_Companion_CoroutineContextFactory implements Factory<CoroutineContext> {
    @Override
    public CoroutineContext get() {
        return coroutineContext();
    }

    public static DispatchersModule_Companion_CoroutineContextFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CoroutineContext coroutineContext() {
        // checkNotNullFromProvides throws if the @Provides method returns null, so callers never
        // receive a null context.
        return Preconditions.checkNotNullFromProvides(DispatchersModule.Companion.coroutineContext());
    }

    private static final class InstanceHolder {
        /**
         * The holder class is initialized on the first create(), so the instance is built then and
         * only once, under the JVM's class-initialization guarantee.
         */
        private static final DispatchersModule_Companion_CoroutineContextFactory INSTANCE = new DispatchersModule_Companion_CoroutineContextFactory();
    }
}
