/*
 * Mirrors the backend's message list into the message table inside one database.write call.
 */
package de.rendavia.mticket.messages

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import de.rendavia.mobileservice.messages.dto.MessageDto
import de.rendavia.mticket.database.CatalogueDatabase

/**
 * The stored messages of the backend.
 */
class MessageRepository(private val database: CatalogueDatabase) {

    /**
     * Keeps exactly the given messages: those no longer sent are removed, the others inserted or
     * updated by their id.
     */
    fun replaceAndUpsertDto(messages: List<MessageDto>) {
        database.write { db ->
            val ids = messages.map { it.id }
            // One placeholder per id. With stored ids 1, 2, 3 and given ids 2, 4, rows 1 and 3 are
            // deleted here, then 2 is replaced and 4 is inserted; an empty list removes every row.
            db.delete("message", "id NOT IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray())
            messages.forEach {
                db.insertWithOnConflict("message", null, ContentValues().apply {
                    put("id", it.id)
                    put("title", it.title)
                    put("text", it.text)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }
}
