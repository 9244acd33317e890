/*
 * Each resource is mapped through mapLatest, so a new resource cancels the transform still running
 * for the previous one. The cache of the last input and result is shared by every collection of
 * the returned flow.
 */
package de.rendavia.mobility.core.utils

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

/**
 * Maps the values of a resource flow with [transform], keeping each resource's state. A value
 * equal to the last one transformed ([areEquals]) reuses its result; a new resource cancels a
 * transform still running. A resource without a value (loading, or an error) carries the last
 * result when [keepLatestValue] is set, else none.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<Resource<T>>.mapDistinctValuesLatest(
    areEquals: (T?, T?) -> Boolean,
    keepLatestValue: Boolean,
    transform: suspend (T?) -> R,
): Flow<Resource<R>> {
    var last: Pair<T?, R>? = null
    return mapLatest { resource ->
        val value = resource.value
        val latest = last
        val result: R? = when {
            // Only a Loading or Error without a value skips transform here. A Success with a null
            // value is transformed, so null can be a real input, and a Loading or Error that
            // carries a value is transformed like a Success.
            value == null && resource !is Resource.Success -> if (keepLatestValue) latest?.second else null
            // Example: values A then A again; the second reuses the first result without calling
            // transform.
            latest != null && areEquals(latest.first, value) -> latest.second
            else -> transform(value).also { last = value to it }
        }
        resource.withValue(result)
    }
}
