/*
 * Subclasses supply the three values and their own toJson; the base class holds no state and does
 * no encoding of its own.
 */
package net.belteria.common.error

import kotlinx.serialization.Serializable

/**
 * Base of the errors the belteria libraries hand to their callers: a numeric code, a message and
 * the tag of the library that raised it. Serialized polymorphically; each library registers its
 * subclasses in its Json module.
 */
@Serializable
abstract class BelteriaError {
    abstract val code: Int
    abstract val message: String
    abstract val tag: String

    abstract fun toJson(): String
}
