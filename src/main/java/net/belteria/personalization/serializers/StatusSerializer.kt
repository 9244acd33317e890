/*
 * Puts Status on the wire as a plain integer equal to its declaration ordinal, and reads integers
 * back the same way.
 */
package net.belteria.personalization.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import net.belteria.personalization.enums.Status

object StatusSerializer : KSerializer<Status> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Status", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Status {
        val int = Int.serializer().deserialize(decoder)
        // Unknown ordinals fall back to Undefined
        return Status.entries.firstOrNull { it.ordinal == int } ?: Status.Undefined
    }

    override fun serialize(encoder: Encoder, value: Status) {
        // The ordinal is the wire value, so reordering or inserting Status entries changes what
        // stored numbers mean. For example, if an entry moves from position 2 to 3, an old 2
        // decodes to a different status.
        val int = value.ordinal
        Int.serializer().serialize(encoder, int)
    }
}
