/*
 * Implements the assisted ViewModelFactory.Factory by forwarding create to the shared delegate,
 * which supplies the injected maps.
 */
package de.rendavia.mobility.core.ui;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistryOwner;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts ViewModelFactory_Factory to ViewModelFactory.Factory, so that the owner and its default
 * arguments are passed in at creation time.
 */
public final class ViewModelFactory_Factory_Impl implements ViewModelFactory.Factory {
    private final ViewModelFactory_Factory delegateFactory;

    /**
     * Package-private; instances are made through the static create.
     */
    ViewModelFactory_Factory_Impl(final ViewModelFactory_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public ViewModelFactory create(final SavedStateRegistryOwner owner, final Bundle defaultArgs) {
        return delegateFactory.get(owner, defaultArgs);
    }

    public static Provider<ViewModelFactory.Factory> create(final ViewModelFactory_Factory delegateFactory) {
        // InstanceFactory wraps this single adapter, so every get() on the returned provider
        // yields the same instance.
        return InstanceFactory.create(new ViewModelFactory_Factory_Impl(delegateFactory));
    }
}
