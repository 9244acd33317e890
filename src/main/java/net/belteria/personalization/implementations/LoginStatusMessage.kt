/*
 * Supplies a fixed message saying that no token request parameters are set.
 */
package net.belteria.personalization.implementations

internal object LoginStatusMessage : () -> String by {
    "Not logged in: No token request parameters set!"
}
