package de.rendavia.mticket.database.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.peer.ticket.TicketRepository

/**
 * Copies every row of the old "ticket" SQLite table into the ticket repository, then drops that
 * table.
 */
class SQLiteToTicketMigration(
    private val db: SQLiteDatabase,
    private val repository: TicketRepository
) {

    /**
     * A row that cannot be read is logged and skipped, and the table is dropped anyway, so skipped
     * rows are not kept. A failed insert or a cancellation is not caught per row, so the table is
     * not dropped. Any SQLiteException outside the row read is logged as a missing table.
     */
    suspend fun migrate() {
        try {
            db.query(TABLE_NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val ticket = try {
                        cursor.readRow()
                    } catch (t: Throwable) {
                        LogCat.stackTrace(TAG, "failed to retrieve data from row -> row skipped", t)
                        continue
                    }
                    repository.insert(ticket)
                }
            }
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        } catch (e: SQLiteException) {
            LogCat.d(TAG, "table does not exist -> migration skipped")
        }
    }

    /**
     * All six columns are read with getColumnIndexOrThrow. If any of them is missing, every row
     * throws and is skipped.
     */
    private fun Cursor.readRow(): BaseTicket {
        val ticket = BaseTicket()
        ticket.ticketId = getString(getColumnIndexOrThrow(COLUMN_TICKET_ID))
        ticket.purchaseId = getString(getColumnIndexOrThrow(COLUMN_PURCHASE_ID))
        ticket.backendKey = getString(getColumnIndexOrThrow(COLUMN_BACKEND_KEY))
        ticket.meta = getString(getColumnIndexOrThrow(COLUMN_META))
        ticket.template = getString(getColumnIndexOrThrow(COLUMN_TEMPLATE))
        ticket.aztecContent = getString(getColumnIndexOrThrow(COLUMN_AZTEC_CONTENT))
        return ticket
    }

    companion object {
        const val TAG = "SQLiteToTicketMigration"

        private const val TABLE_NAME = "ticket"

        private const val COLUMN_TICKET_ID = "ticket_id"
        private const val COLUMN_PURCHASE_ID = "purchase_id"
        private const val COLUMN_BACKEND_KEY = "backend_key"
        private const val COLUMN_META = "meta"
        private const val COLUMN_META_SIGNATURE = "meta_signature"
        private const val COLUMN_TEMPLATE = "template"
        private const val COLUMN_TEMPLATE_SIGNATURE = "template_signature"
        private const val COLUMN_AZTEC_CONTENT = "aztec_content"
        private const val COLUMN_CERTIFICATE = "certificate"
    }

}
