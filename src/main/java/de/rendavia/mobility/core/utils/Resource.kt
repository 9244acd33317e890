/*
 * The three states share the value and throwable fields. Only Error sets throwable, and withValue
 * relies on that when it copies an Error. The companion gives short builders typed as Resource.
 */
package de.rendavia.mobility.core.utils

/**
 * A value on its way: still loading, there, or failed. Loading and Error may carry the last value
 * known.
 */
sealed class Resource<T>(
    val value: T?,
    val throwable: Throwable?,
) {
    class Loading<T>(value: T? = null) : Resource<T>(value, null)

    class Success<T>(value: T) : Resource<T>(value, null)

    /**
     * The throwable parameter is not nullable, so every Error carries one.
     */
    class Error<T>(throwable: Throwable, value: T? = null) : Resource<T>(value, throwable)

    /** The same state with another value. */
    internal fun <R> withValue(newValue: R?): Resource<R> = when (this) {
        is Loading -> Loading(newValue)
        is Error -> Error(throwable!!, newValue)
        is Success -> Success(newValue as R)
    }

    companion object {
        fun <T> loading(): Resource<T> = Loading()

        fun <T> success(data: T): Resource<T> = Success(data)

        fun <T> error(throwable: Throwable): Resource<T> = Error(throwable)
    }
}
