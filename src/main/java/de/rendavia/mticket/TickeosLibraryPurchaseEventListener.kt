/*
 * Contract whose two calls separate a finished purchase from an interrupted one.
 */
package de.rendavia.mticket

/**
 * Told when a purchase in the ticket shop ends.
 */
interface TickeosLibraryPurchaseEventListener {
    fun onPurchaseFinished(productBought: Boolean, ei: Boolean)

    fun onPurchaseInterrupted()
}
