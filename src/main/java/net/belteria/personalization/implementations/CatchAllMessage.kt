/*
 * Supplies a fixed, generic error message for failures inside the personalization library.
 */
package net.belteria.personalization.implementations

internal object CatchAllMessage : () -> String by {
    "Exception in personalization lib"
}
