package de.rendavia.mticket.model.log

import java.util.Date

/**
 * A stored log message; params is the JSON of its parameters.
 */
data class LogMessageEntity(
    val id: Long,
    val messageCode: String,
    val message: String,
    val date: Date,
    val params: String,
)
