/*
 * Holds no state; its listener receives the scanner itself and the results as an untyped list.
 */
package net.belteria.common.util

/**
 * A scan for beacons, as far as the project uses it: the listener told when a scan has finished.
 */
class BeaconScanner {

    interface Listener {
        fun onScanFinished(scanner: BeaconScanner, list: List<*>)
    }
}
