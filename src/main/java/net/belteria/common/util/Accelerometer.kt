/*
 * Has no members of its own; only the nested reading and listener types are used.
 */
package net.belteria.common.util

/**
 * The device's accelerometer, as far as the project uses it: the listener its readings go to.
 */
class Accelerometer {

    /** One reading. */
    class Data

    interface Listener {
        fun onUpdate(data: Data)
    }
}
