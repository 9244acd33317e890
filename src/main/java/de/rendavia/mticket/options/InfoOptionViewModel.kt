/*
 * Declares an injectable ViewModel with no state or logic of its own.
 */
package de.rendavia.mticket.options

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class InfoOptionViewModel @Inject constructor() : ViewModel()
