/*
 * Holds no state; only its nested reading type and listener carry meaning.
 */
package net.belteria.common.util

/**
 * The device's barometer, as far as the project uses it: the listener its readings go to.
 */
class Barometer {

    /** One reading. */
    class Data

    interface Listener {
        fun onUpdate(data: Data)
    }
}
