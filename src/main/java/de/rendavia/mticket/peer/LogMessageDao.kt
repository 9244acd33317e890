/*
 * Keeps log messages in the log_message table through plain SQLite calls on MobileShopDatabase.
 * Each row holds a code, a text, a date as epoch milliseconds and a params string.
 */
package de.rendavia.mticket.peer

import android.content.ContentValues
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.model.log.LogMessageEntity
import java.util.Date

/**
 * The stored log messages, oldest first.
 */
class LogMessageDao(private val database: MobileShopDatabase) {

    fun insert(entity: LogMessageEntity) {
        database.writableDatabase.insert(TABLE, null, ContentValues().apply {
            // An id of 0 counts as unset and is left out of the row, leaving the id to the
            // database.
            if (entity.id != 0L) put("id", entity.id)
            put("message_code", entity.messageCode)
            put("message", entity.message)
            // Stored as epoch milliseconds; getAll rebuilds the Date from that number.
            put("date", entity.date.time)
            put("params", entity.params)
        })
    }

    /**
     * Rows come back sorted by id. use closes the cursor, even when reading a row throws.
     */
    fun getAll(): List<LogMessageEntity> =
        database.readableDatabase.query(TABLE, null, null, null, null, null, "id").use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LogMessageEntity(
                            cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                            messageCode = cursor.getString(cursor.getColumnIndexOrThrow("message_code")),
                            message = cursor.getString(cursor.getColumnIndexOrThrow("message")),
                            date = Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))),
                            params = cursor.getString(cursor.getColumnIndexOrThrow("params"))
                        )
                    )
                }
            }
        }

    fun deleteAll() {
        database.writableDatabase.delete(TABLE, null, null)
    }

    fun deleteLogMessage(message: String, messageCode: String) {
        // Removes every row whose text and code both match, so identical duplicates all go at
        // once.
        database.writableDatabase.delete(TABLE, "message = ? AND message_code = ?", arrayOf(message, messageCode))
    }

    private companion object {
        const val TABLE = "log_message"
    }
}
