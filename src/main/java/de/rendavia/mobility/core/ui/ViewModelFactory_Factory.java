/*
 * Builds ViewModelFactory instances for Dagger. It keeps providers of the two view-model maps, and
 * on each get it reads both maps and combines them with the owner and arguments passed in. It is
 * not itself a Factory of ViewModelFactory, because the owner and arguments exist only per screen;
 * ViewModelFactory_Factory_Impl exposes it as the assisted factory. newInstance is the only place
 * the constructor is called.
 */
package de.rendavia.mobility.core.ui;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Map;

import javax.inject.Provider;

/**
 * Assisted factory for ViewModelFactory: the two view model maps come from providers, the owner
 * and its default arguments are passed to get().
 */
public final class ViewModelFactory_Factory {
    /**
     * Maps each view-model class to a provider that builds it without saved state.
     */
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider;

    /**
     * Maps each view-model class to a factory that needs the SavedStateHandle.
     */
    private final Provider<Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>> savedStateViewModelsProvider;

    public ViewModelFactory_Factory(
            Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider,
            Provider<Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>> savedStateViewModelsProvider) {
        this.viewModelsProvider = viewModelsProvider;
        this.savedStateViewModelsProvider = savedStateViewModelsProvider;
    }

    public ViewModelFactory get(SavedStateRegistryOwner owner, Bundle defaultArgs) {
        // Both maps are fetched from their providers on every call, so each ViewModelFactory holds
        // the maps those providers return at that moment. defaultArgs may be null.
        return newInstance(viewModelsProvider.get(), savedStateViewModelsProvider.get(), owner, defaultArgs);
    }

    public static ViewModelFactory_Factory create(
            Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider,
            Provider<Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>> savedStateViewModelsProvider) {
        return new ViewModelFactory_Factory(viewModelsProvider, savedStateViewModelsProvider);
    }

    public static ViewModelFactory newInstance(
            Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModels,
            Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>> savedStateViewModels,
            SavedStateRegistryOwner owner, Bundle defaultArgs) {
        return new ViewModelFactory(viewModels, savedStateViewModels, owner, defaultArgs);
    }
}
