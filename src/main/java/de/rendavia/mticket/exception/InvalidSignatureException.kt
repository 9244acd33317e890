package de.rendavia.mticket.exception

import java.io.IOException

/**
 * A reply of the mobile service whose signature does not match; it is not read.
 */
class InvalidSignatureException(message: String) : IOException(message)
