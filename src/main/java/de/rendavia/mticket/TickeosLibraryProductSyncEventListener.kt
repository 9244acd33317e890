/*
 * Contract with one call on failure, carrying an error code, and one on success.
 */
package de.rendavia.mticket

/**
 * Told when a sync of the product catalogue ends.
 */
interface TickeosLibraryProductSyncEventListener {
    fun onProductSyncFailed(errorCode: Int)

    fun onProductSyncFinished()
}
