/*
 * Keeps one row per purchase in the ticket table and reads it back as a BaseTicket. Insert writes
 * a whole row. deleteTemplates and deleteAztecContent null one column for many purchases, and
 * deleteByPurchaseIds removes whole rows. All three build their WHERE clause through
 * inPurchaseIds, with one bound argument per id.
 */
package de.rendavia.mticket.peer.ticket

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.model.ticket.BaseTicket

/**
 * The purchased tickets as the server sent them (metadata and template JSON, Aztec content), by
 * purchase id.
 */
class TicketRepository(private val database: MobileShopDatabase) {

    /**
     * Stores the ticket, replacing what is stored for its purchase id.
     */
    suspend fun insert(ticket: BaseTicket) {
        // CONFLICT_REPLACE deletes the clashing row and inserts this one whole, so every column,
        // nulls included, comes from the given ticket.
        database.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
            put("purchase_id", ticket.purchaseId)
            put("ticket_id", ticket.ticketId)
            put("backend_key", ticket.backendKey)
            put("meta", ticket.meta)
            put("template", ticket.template)
            put("aztec_content", ticket.aztecContent)
            put("download_datetime", ticket.downloadDatetime)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The stored ticket with this purchase id, or null.
     */
    suspend fun get(purchaseId: String): BaseTicket? =
        database.readableDatabase.query(TABLE, null, "purchase_id = ?", arrayOf(purchaseId), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            // Only the first matching row is read. Columns are looked up by name, so a missing
            // column throws IllegalArgumentException, and SQL NULL reads as null.
            fun string(column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
            BaseTicket().apply {
                this.purchaseId = string("purchase_id")
                ticketId = string("ticket_id")
                backendKey = string("backend_key")
                meta = string("meta")
                template = string("template")
                aztecContent = string("aztec_content")
                // getLong reads SQL NULL as 0, so a row without a download time gives 0.
                downloadDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("download_datetime"))
            }
        }

    /**
     * Clears the template but keeps the rows, so get still finds these tickets with a null
     * template; an empty list does nothing.
     */
    suspend fun deleteTemplates(purchaseIds: List<String>) = setNull("template", purchaseIds)

    /**
     * Works like deleteTemplates, for the aztec_content column.
     */
    suspend fun deleteAztecContent(purchaseIds: List<String>) = setNull("aztec_content", purchaseIds)

    /**
     * @return the number of tickets deleted
     */
    suspend fun deleteByPurchaseIds(purchaseIds: List<String>): Int {
        // An empty list deletes nothing and returns 0 without opening the database.
        if (purchaseIds.isEmpty()) return 0
        // The count returned is the number of rows SQLite removed, so ids with no stored row add
        // nothing to it.
        return database.writableDatabase.delete(TABLE, inPurchaseIds(purchaseIds), purchaseIds.toTypedArray())
    }

    /**
     * Sets the column to NULL on every row whose purchase id is listed, and returns at once for an
     * empty list.
     */
    private fun setNull(column: String, purchaseIds: List<String>) {
        if (purchaseIds.isEmpty()) return
        database.writableDatabase.update(
            TABLE, ContentValues().apply { putNull(column) }, inPurchaseIds(purchaseIds), purchaseIds.toTypedArray()
        )
    }

    /**
     * Builds one placeholder per id through MobileShopDatabase.placeholders, so the ids are bound
     * as arguments in list order and are never put into the SQL text.
     */
    private fun inPurchaseIds(purchaseIds: List<String>) =
        "purchase_id IN (${MobileShopDatabase.placeholders(purchaseIds.size)})"

    private companion object {
        /**
         * The table name that every query in this class uses.
         */
        const val TABLE = "ticket"
    }
}
