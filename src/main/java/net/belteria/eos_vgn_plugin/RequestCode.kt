/*
 * Holds a single integer constant that callers can share as a request code.
 */
package net.belteria.eos_vgn_plugin

object RequestCode {
    const val ticketingFinished = 176
}
