/*
 * Log entry for the backend: its code, text, parameters and the time it was created.
 */
package de.rendavia.mticket.model.log

import de.rendavia.mticket.model.KeyValueParam
import java.util.Date

/**
 * A message for the backend's log, written when it happened.
 */
data class LogMessage(
    val date: Date,
    val messageCode: String,
    val message: String,
    val params: List<KeyValueParam>,
) {
    /**
     * Stamps the current time and wraps a single parameter.
     */
    constructor(messageCode: String, message: String, param: KeyValueParam) :
        this(Date(), messageCode, message, listOf(param))
}
