/*
 * Wraps an operation outcome as either a value or a BelteriaError and renders it as a JSON object
 * with optional "value" and "error" keys. Because generic types are erased at run time, the
 * value's serializer is captured when the result is built, by a reified factory or an explicit
 * argument, and then kept for toJson. Extensions turn a Kotlin Result into this wrapper or into a
 * plain pair, taking the error from an ErrorException.
 */
package net.belteria.personalization.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.serializer
import kotlinx.serialization.json.buildJsonObject
import net.belteria.common.error.BelteriaError
import net.belteria.personalization.util.ErrorException
import net.belteria.personalization.util.jsonPersonalizationParser

@Serializable
class LibResult<T> @PublishedApi internal constructor(
    val value: T? = null,
    val error: BelteriaError? = null,
    @Transient val valueSerializer: KSerializer<T>? = null
) {

    val isError: Boolean
        get() = error != null

    val isSuccessful: Boolean
        get() = error == null

    companion object {
        /**
         * The reified call site supplies serializer<T>(), which toJson later needs to encode the
         * value.
         */
        inline fun <reified T> success(value: T): LibResult<T> = LibResult(value, valueSerializer = serializer<T>())
        fun <T> error(error: BelteriaError): LibResult<T> = LibResult(error = error)
        fun <T> error(ex: ErrorException): LibResult<T> = LibResult(error = ex.error)

        inline operator fun <reified T> invoke(data: T): LibResult<T> = success(data)
        operator fun <T> invoke(result: T, serializer: KSerializer<T>): LibResult<T> =
            LibResult(result, valueSerializer = serializer)
    }

    fun toJson(): String {
        val json = jsonPersonalizationParser
        val jsonObj = buildJsonObject {
            // A null or Unit value leaves out the "value" key, so a result of a call with no
            // return value encodes as "{}".
            if (value != null && value != Unit)
                put(
                    "value",
                    json.encodeToJsonElement(valueSerializer!!, value)
                )
            if (error != null)
                put(
                    "error",
                    json.encodeToJsonElement(json.serializersModule.serializer(), error)
                )
        }
        return jsonObj.toString()
    }
}

inline fun <reified T : Any> Result<T>.toLibResult(): LibResult<T> {
    // T : Any means getOrNull is null only on failure, so the run branch runs only for failed
    // results.
    return getOrNull()?.let { LibResult(serializer = serializer(), result = it) } ?: run {
        // The failure must be an ErrorException for this cast to succeed; its error becomes the
        // result's error.
        LibResult(error = (this.exceptionOrNull() as ErrorException).error)
    }
}

fun <T : Any> Result<T>.toPair(): Pair<T?, BelteriaError?> {
    return getOrNull()?.let { Pair(it, null) } ?: run {
        Pair(null, (this.exceptionOrNull() as ErrorException).error)
    }
}
