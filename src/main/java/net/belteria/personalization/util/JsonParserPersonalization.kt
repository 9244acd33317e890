/*
 * Builds the shared Json configuration for personalization data, which accepts unknown keys and
 * lenient input and can handle BelteriaError polymorphically.
 */
package net.belteria.personalization.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import net.belteria.common.error.CommonError
import net.belteria.common.error.BelteriaError
import net.belteria.personalization.data.PersonalizationError

val jsonPersonalizationParser = Json {
    this.ignoreUnknownKeys = true
    this.isLenient = true
    // Properties equal to their default values are left out of encoded output.
    this.encodeDefaults = false
    this.serializersModule = SerializersModule {
        // Only these two subclasses can be decoded or encoded where a BelteriaError is expected.
        polymorphic(BelteriaError::class) {
            subclass(CommonError::class, CommonError.serializer())
            subclass(PersonalizationError::class, PersonalizationError.serializer())
        }
    }
}
