/*
 * Wraps epoch milliseconds, comparable and equal by that number alone. A serializer writes and
 * reads it as an ISO 8601 string.
 */
package net.belteria.common.util

import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A point in time; DateTime() is now. */
class DateTime(val millisSince1970: Long = System.currentTimeMillis()) : Comparable<DateTime> {

    /**
     * Integer division truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1.
     */
    val secondsSince1970: Long
        get() = millisSince1970 / 1000

    override fun compareTo(other: DateTime): Int = millisSince1970.compareTo(other.millisSince1970)

    /**
     * Agrees with compareTo and hashCode, so equal values sort, hash and compare alike.
     */
    override fun equals(other: Any?): Boolean = other is DateTime && other.millisSince1970 == millisSince1970

    override fun hashCode(): Int = millisSince1970.hashCode()

    /**
     * The fraction appears only when it is nonzero: 1500 ms gives "1970-01-01T00:00:01.500Z".
     */
    override fun toString(): String = Instant.ofEpochMilli(millisSince1970).toString()
}

/** Writes a DateTime as ISO 8601 in UTC ("2024-05-01T10:00:00Z"); reads any ISO 8601 offset. */
object ISO8601DateTimeSerializer : KSerializer<DateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("net.belteria.common.util.DateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTime) = encoder.encodeString(value.toString())

    /**
     * "2024-05-01T12:00:00+02:00" reads as the same instant as 10:00 UTC. Digits finer than a
     * millisecond are dropped, and a string without an offset throws.
     */
    override fun deserialize(decoder: Decoder): DateTime =
        DateTime(OffsetDateTime.parse(decoder.decodeString()).toInstant().toEpochMilli())
}
