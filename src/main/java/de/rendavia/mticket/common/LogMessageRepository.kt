/*
 * Declares, as suspending calls, how log messages are added, read back all at once, and removed
 * either all together or by matching text and code.
 */
package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage

/**
 * The log messages kept until they are sent to the backend.
 */
interface LogMessageRepository {
    suspend fun insert(logMessage: LogMessage)

    suspend fun getAll(): List<LogMessage>

    suspend fun deleteAll()

    /**
     * Deletes every stored message with this text and code.
     */
    suspend fun deleteLogMessage(message: String, messageCode: String)
}
