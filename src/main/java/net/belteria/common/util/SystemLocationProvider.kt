/*
 * Holds no state; its listener receives each SystemLocation update.
 */
package net.belteria.common.util

/**
 * The system's location source, as far as the project uses it: the listener its updates go to.
 */
class SystemLocationProvider {

    interface Listener {
        fun onUpdate(location: SystemLocation)
    }
}
