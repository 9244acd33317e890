/*
 * Creates a screen's view models from two Dagger maps keyed by class, through the saved-state base
 * class, which gives each creation a SavedStateHandle. The assisted Factory supplies the owner and
 * default arguments for each screen, and the maps come from the component.
 */
package de.rendavia.mobility.core.ui

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import javax.inject.Provider

/**
 * The ViewModelProvider.Factory of a screen: it builds the view models bound in the component,
 * those that take a SavedStateHandle (seeded with the screen's arguments) and the plain ones.
 */
class ViewModelFactory @AssistedInject constructor(
    private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>,
    private val savedStateViewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards SavedStateViewModelFactory<*>>,
    @Assisted owner: SavedStateRegistryOwner,
    @Assisted defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // A saved-state factory takes precedence over a plain provider for the same class, and
        // only saved-state factories receive the handle. A class found in neither map throws
        // IllegalArgumentException.
        val viewModel = savedStateViewModels[modelClass]?.create(handle)
            ?: viewModels[modelClass]?.get()
            ?: throw IllegalArgumentException("No view model bound for ${modelClass.name}")
        // cast checks the built model against the requested class, so a map entry of the wrong
        // type fails here rather than at the caller.
        return modelClass.cast(viewModel)
    }

    @AssistedFactory
    interface Factory {
        fun create(owner: SavedStateRegistryOwner, defaultArgs: Bundle?): ViewModelFactory
    }
}
