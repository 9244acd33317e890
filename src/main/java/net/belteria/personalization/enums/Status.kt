/*
 * Undefined is declared first, so it takes ordinal 0 and Deactivated ordinal 3.
 */
package net.belteria.personalization.enums

/**
 * A customer account's state: Registered (signed in, no profile yet), Active (profile created),
 * Deactivated. Written as its ordinal (see StatusSerializer).
 */
enum class Status {
    Undefined,
    Registered,
    Active,
    Deactivated,
}
