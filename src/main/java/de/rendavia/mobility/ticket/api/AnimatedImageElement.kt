/*
 * Holds only the animation types; LINEAR is the only one.
 */
package de.rendavia.mobility.ticket.api

/**
 * An image that moves on the ticket.
 */
interface AnimatedImageElement {
    enum class AnimationType {
        /** Slides across its row at a steady speed. */
        LINEAR,
    }
}
