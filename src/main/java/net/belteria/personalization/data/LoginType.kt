/*
 * Groups integer login type constants in a companion object.
 */
package net.belteria.personalization.data

class LoginType {
    companion object {
        const val NewLogin = 1
    }
}
