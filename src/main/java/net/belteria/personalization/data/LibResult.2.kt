package net.belteria.personalization.data

import kotlinx.serialization.serializer
import net.belteria.common.error.BelteriaError
import net.belteria.personalization.util.ErrorException

inline fun <reified T : Any> Result<T>.toLibResult(): LibResult<T> {
    return getOrNull()?.let { LibResult(serialized = serializer(), result = it) } ?: run {
        // A failure must carry an ErrorException; any other exception type makes this cast throw.
        LibResult(error = (this.exceptionOrNull() as ErrorException).error)
    }
}

fun <T : Any> Result<T>.toPair(): Pair<T?, BelteriaError?> {
    return getOrNull()?.let { Pair(it, null) } ?: run {
        Pair(null, (this.exceptionOrNull() as ErrorException).error)
    }
}
