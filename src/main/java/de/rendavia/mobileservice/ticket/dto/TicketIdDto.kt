/*
 * Gives a ticket id two JSON shapes through a hand-written serializer: a bare string is Plain, and
 * an object with id and customerCode is Complex. Encoding writes each one back in the same shape.
 * The serializer works on JSON elements and casts the encoder and decoder to their JSON kinds, so
 * it only runs under kotlinx Json.
 */
package de.rendavia.mobileservice.ticket.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A ticket asked for: the signed-in customer's by its purchase id alone (a JSON string), an
 * anonymous one with the customer code it was bought under ({"id", "customerCode"}).
 */
@Serializable(with = TicketIdDto.Serializer::class)
sealed class TicketIdDto {
    abstract val id: String

    data class Plain(override val id: String) : TicketIdDto()

    data class Complex(override val id: String, val customerCode: String?) : TicketIdDto()

    object Serializer : KSerializer<TicketIdDto> {
        /**
         * The descriptor is that of any JSON element, because the shape is chosen per value and
         * not fixed.
         */
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun serialize(encoder: Encoder, value: TicketIdDto) {
            val element = when (value) {
                is Plain -> JsonPrimitive(value.id)
                is Complex -> buildJsonObject {
                    put("id", value.id)
                    // A null customerCode is written as JSON null rather than left out. Decoding
                    // reads null, or any primitive that is not a string, back as null.
                    put("customerCode", value.customerCode)
                }
            }
            (encoder as JsonEncoder).encodeJsonElement(element)
        }

        /**
         * Example: "abc" gives Plain("abc"), and {"id":"abc","customerCode":"X1"} gives
         * Complex("abc", "X1"). An object without id throws. The id need not be a string: 5 yields
         * "5". A JSON array is rejected by the else branch.
         */
        override fun deserialize(decoder: Decoder): TicketIdDto =
            when (val element = (decoder as JsonDecoder).decodeJsonElement()) {
                is JsonPrimitive -> Plain(element.content)
                is JsonObject -> Complex(
                    element["id"]?.jsonPrimitive?.content ?: throw SerializationException("Ticket id without id"),
                    element["customerCode"]?.jsonPrimitive?.takeIf { it.isString }?.content
                )
                else -> throw SerializationException("Not a ticket id: $element")
            }
    }
}
