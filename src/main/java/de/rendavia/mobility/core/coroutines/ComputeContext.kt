package de.rendavia.mobility.core.coroutines

import javax.inject.Qualifier

/**
 * Marks the coroutine context for CPU work such as drawing and decoding bitmaps.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ComputeContext
