/*
 * ViewModelFactory looks these up by view-model class and calls create with the screen's handle.
 */
package de.rendavia.mobility.core.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Builds a view model of type [T] that needs the screen's SavedStateHandle.
 */
interface SavedStateViewModelFactory<T : ViewModel> {
    fun create(savedStateHandle: SavedStateHandle): T
}
