package de.rendavia.mticket.model.storage

/**
 * An entry that cannot be stored: no type or key, or a value that is not a JSON object.
 */
class StorageValidatorException(message: String) : Exception(message)
