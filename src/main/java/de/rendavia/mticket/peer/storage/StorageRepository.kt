package de.rendavia.mticket.peer.storage

/**
 * The customer's storage entries kept by the backend. The manifest sync is handed it but calls
 * none of it; its members come with the screens that use them.
 */
class StorageRepository
