/*
 * Holds no state; its listener receives the results as an untyped set.
 */
package net.belteria.common.util

/**
 * A scan for beacon services, as far as the project uses it: the listener told when a scan has
 * finished.
 */
class BeaconServiceScanner {

    interface Listener {
        fun onScanFinished(set: Set<*>)
    }
}
