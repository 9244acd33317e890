/*
 * Looks up the provider under the exact requested class and returns what it supplies, cast to that
 * class.
 */
package de.rendavia.mticket.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Makes the shop screens' view models from the providers bound to their classes.
 */
class MobileShopViewModelFactory(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<out ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Keys are matched exactly, so a subclass or interface of a bound class finds nothing and
        // throws.
        val creator = creators[modelClass]
            ?: throw IllegalArgumentException("No view model bound for ${modelClass.name}")
        // cast throws ClassCastException when the provider supplies another type.
        return modelClass.cast(creator.get())!!
    }
}
