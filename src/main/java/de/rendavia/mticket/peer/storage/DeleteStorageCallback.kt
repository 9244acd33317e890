/*
 * A listener with one method per outcome, so implementers handle success and failure apart.
 */
package de.rendavia.mticket.peer.storage

import de.rendavia.mticket.request.HttpResponseStatus

/**
 * Told on the main thread how deleting an entry from the customer storage ended: the number of
 * entries deleted, or the status of the failed request.
 */
interface DeleteStorageCallback {
    fun onDeleted(numberOfDeletedEntities: Int)

    fun onError(statusCode: HttpResponseStatus)
}
