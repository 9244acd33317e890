/*
 * Stores and loads log messages through the DAO, converting between the LogMessage model and its
 * database entity. On write, the params list becomes a JSON string with the shared Gson; on read,
 * it is parsed back using the captured list type.
 */
package de.rendavia.mticket.common

import com.google.gson.reflect.TypeToken
import de.rendavia.mticket.model.KeyValueParam
import de.rendavia.mticket.model.log.LogMessage
import de.rendavia.mticket.model.log.LogMessageEntity
import de.rendavia.mticket.peer.LogMessageDao
import java.lang.reflect.Type
import javax.inject.Inject

class LogMessageRepositoryImpl @Inject constructor(
        private val logMessageDao: LogMessageDao
) : LogMessageRepository {

    /**
     * Keeps the full List<KeyValueParam> type at runtime, so Gson builds KeyValueParam elements
     * rather than generic maps.
     */
    private val type: Type = object : TypeToken<List<KeyValueParam>>() {}.type

    override suspend fun insert(logMessage: LogMessage) {
        logMessageDao.insert(toEntity(logMessage))
    }

    override suspend fun getAll(): List<LogMessage> {
        return logMessageDao.getAll().map { toModel(it) }
    }

    override suspend fun deleteAll() {
        logMessageDao.deleteAll()
    }

    override suspend fun deleteLogMessage(message: String, messageCode: String) {
        logMessageDao.deleteLogMessage(message, messageCode)
    }

    private fun toEntity(logMessage: LogMessage): LogMessageEntity {
        return LogMessageEntity(
                0,
                messageCode = logMessage.messageCode,
                message = logMessage.message,
                date = logMessage.date,
                params = GsonUtils.getGson().toJson(logMessage.params)
        )
    }

    /**
     * Passes the arguments by position in the order date, messageCode, message, params, so the
     * order must match the LogMessage constructor.
     */
    private fun toModel(entity: LogMessageEntity): LogMessage {
        return LogMessage(
                entity.date,
                entity.messageCode,
                entity.message,
                GsonUtils.getGson().fromJson<Any>(entity.params, type) as List<KeyValueParam>
        )
    }
}
