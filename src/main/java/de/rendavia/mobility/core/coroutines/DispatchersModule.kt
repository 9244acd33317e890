/*
 * Provides Dispatchers.Default as the @ComputeContext coroutine context, from a companion object
 * so Dagger can call it without a module instance.
 */
package de.rendavia.mobility.core.coroutines

import dagger.Module
import dagger.Provides
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

@Module
abstract class DispatchersModule {
    companion object {
        @Provides
        @ComputeContext
        fun coroutineContext(): CoroutineContext = Dispatchers.Default
    }
}
