/*
 * Generic in T, the type of the stored entry a rejection may carry back; onSaved carries nothing.
 */
package de.rendavia.mticket.peer.storage

import de.rendavia.mticket.request.HttpResponseStatus

/**
 * Told on the main thread how saving an entry into the customer storage ended: saved, or
 * rejected with the status and the server's message (response is what the server kept, if it
 * sent it).
 */
interface SaveStorageCallback<T> {
    fun onSaved()

    fun onRejected(response: T?, status: HttpResponseStatus?, message: String?)
}
