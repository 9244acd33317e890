/*
 * Both variants hold bytes; the variant tells whether those bytes still need securing and drawing,
 * or are an image to decode.
 */
package de.rendavia.mobility.ticket.api

/**
 * A ticket's entitlement code: the raw data to be secured and drawn as an Aztec code, or a
 * ready image of it.
 */
sealed class AztecCode {
    class Raw(val byteArray: ByteArray) : AztecCode()

    /** An encoded image (PNG, JPEG...). */
    class Image(val byteArray: ByteArray) : AztecCode()
}
