/*
 * Copies every row of the legacy ticket_meta SQLite table into TicketMetaRepository and then drops
 * that table. migrate walks a cursor over the table and hands each row to readRow, which builds a
 * BaseTicketMeta, and then passes that object to the repository. Columns read through
 * getColumnIndexOrThrow must exist. Columns read through getColumnIndex are optional, so a table
 * that lacks them still migrates: each one either gets a fallback value or keeps the
 * BaseTicketMeta default. The companion object holds the table and column names shared by the
 * query, the reads and the drop.
 */
package de.rendavia.mticket.database.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.google.gson.reflect.TypeToken
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.action.TicketAction
import de.rendavia.mticket.model.ticket.activation.Activation
import de.rendavia.mticket.peer.ticket.TicketMetaRepository
import java.util.Date

/**
 * The class only uses the given database and never opens or closes it, so the caller must keep it
 * open until migrate returns.
 */
class SQLiteToTicketMetaMigration(
    private val db: SQLiteDatabase,
    private val ticketMetaRepository: TicketMetaRepository
) {

    /**
     * Each row is read and inserted on its own. A row that cannot be read is logged and skipped, so
     * one bad row does not stop the others. The table is still dropped afterwards, so skipped rows
     * are not kept anywhere. A failed insert or a cancellation is not caught per row, so the table
     * is not dropped.
     */
    suspend fun migrate() {
        try {
            // Any SQLiteException from the query, the cursor, an insert or the drop ends up in the
            // outer catch and is logged as a missing table. SQLite errors while reading a row are
            // caught inside the loop instead.
            db.query(TABLE_NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Catching Throwable instead of SQLiteException means a missing required
                    // column (IllegalArgumentException from getColumnIndexOrThrow) or malformed
                    // JSON (a Gson exception) also skips only this row.
                    val ticketMetaData = try {
                        cursor.readRow()
                    } catch (t: Throwable) {
                        LogCat.stackTrace(TAG, "failed to retrieve data from row -> row skipped", t)
                        // Jumps to the next cursor row without calling insert for this one.
                        continue
                    }
                    // The insert suspends while the cursor is still open inside use. If it throws,
                    // use closes the cursor and the exception skips the drop below.
                    ticketMetaRepository.insert(ticketMetaData)
                }
            }
            // Runs only after the loop has finished, so the rows are read before the table
            // disappears.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        } catch (e: SQLiteException) {
            // migrate returns normally here, so the caller cannot tell a missing table from
            // another SQLite failure.
            LogCat.d(TAG, "table does not exist -> migration skipped")
        }
    }

    /**
     * Maps only the cursor's current row. It expects the cursor to be already positioned by
     * moveToNext.
     */
    private fun Cursor.readRow(): BaseTicketMeta {
        val ticketMetaData = BaseTicketMeta()
        ticketMetaData.metaId = getString(getColumnIndexOrThrow(COLUMN_META_ID))
        ticketMetaData.purchaseId = getString(getColumnIndexOrThrow(COLUMN_PURCHASE_ID))
        ticketMetaData.backendKey = getString(getColumnIndexOrThrow(COLUMN_BACKEND_KEY))

        ticketMetaData.title = getString(getColumnIndexOrThrow(COLUMN_TITLE))
        ticketMetaData.description = getString(getColumnIndexOrThrow(COLUMN_DESCRIPTION))

        // Only a stored 1 counts as true. Any other integer, such as 0 or 2, gives false.
        ticketMetaData.anonymous = getInt(getColumnIndexOrThrow(COLUMN_ANONYMOUS)) == 1
        ticketMetaData.customerCode = getString(getColumnIndexOrThrow(COLUMN_CUSTOMER_CODE))
        ticketMetaData.validityBegin = getLong(getColumnIndexOrThrow(COLUMN_VALIDITY_BEGIN))
        ticketMetaData.validityEnd = getLong(getColumnIndexOrThrow(COLUMN_VALIDITY_END))
        // This column must exist, but its value may be NULL. A NULL becomes -1L, and a stored 5000
        // stays 5000.
        val displayValidEndIdx = getColumnIndexOrThrow(COLUMN_DISPLAY_VALID_END)
        if (!isNull(displayValidEndIdx)) {
            ticketMetaData.displayValidEnd = getLong(displayValidEndIdx)
        } else {
            ticketMetaData.displayValidEnd = -1L
        }
        // Both a missing column (index -1) and a NULL value give -1L. The index check has to come
        // first, because isNull cannot be called with -1.
        val displayTicketTemplateEndIdx = getColumnIndex(COLUMN_DISPLAY_TICKET_TEMPLATE_END)
        if (displayTicketTemplateEndIdx != -1 && !isNull(displayTicketTemplateEndIdx)) {
            ticketMetaData.displayTicketTemplateEnd = getLong(displayTicketTemplateEndIdx)
        } else {
            ticketMetaData.displayTicketTemplateEnd = -1L
        }
        ticketMetaData.validDatetimeString = getString(getColumnIndexOrThrow(COLUMN_VALID_DATETIME_STRING))
        ticketMetaData.distributionMethod = getString(getColumnIndexOrThrow(COLUMN_DISTRIBUTION_METHOD))
        ticketMetaData.purchaseDatetime = getLong(getColumnIndexOrThrow(COLUMN_PURCHASE_DATETIME))
        ticketMetaData.template = getInt(getColumnIndexOrThrow(COLUMN_HAS_TEMPLATE)) == 1
        // The TypeToken keeps the List<TicketAction?> element type at runtime, so Gson builds
        // TicketAction objects instead of generic maps. If the column is missing, the list is set
        // to empty instead of being left unset.
        val nextActionsIdx = getColumnIndex(COLUMN_NEXT_ACTIONS)
        if (nextActionsIdx != -1) {
            val json = getString(nextActionsIdx)
            val actionListType = object : TypeToken<List<TicketAction?>?>() {}.type
            ticketMetaData.ticketActions = GsonUtils.getGson().fromJson(json, actionListType)
        } else {
            ticketMetaData.setTicketActions(emptyList<TicketAction>())
        }
        // Price, VAT, currency and device identifier are copied only when their column exists.
        // Otherwise they keep the values BaseTicketMeta starts with.
        val priceColIdx = getColumnIndex(COLUMN_PRICE)
        if (priceColIdx != -1) {
            ticketMetaData.priceString = getString(priceColIdx)
        }
        val vatColIdx = getColumnIndex(COLUMN_VAT)
        if (vatColIdx != -1) {
            ticketMetaData.vatString = getString(vatColIdx)
        }
        val currencyColIdx = getColumnIndex(COLUMN_CURRENCY)
        if (currencyColIdx != -1) {
            ticketMetaData.currency = getString(currencyColIdx)
        }
        val deviceIdentifierColIdx = getColumnIndex(COLUMN_DEVICE_IDENTIFIER)
        if (deviceIdentifierColIdx != -1) {
            ticketMetaData.deviceIdentifier = getString(deviceIdentifierColIdx)
        }
        val activationColIdx = getColumnIndex(COLUMN_ACTIVATION)
        if (activationColIdx != -1) {
            // The column holds JSON, which Gson parses into one Activation object.
            ticketMetaData.activation = GsonUtils.getGson().fromJson(
                getString(activationColIdx),
                Activation::class.java
            )
        }
        // a stored value of -1 means "no return trip date"
        val returnTripValidityBeginIdx = getColumnIndex(COLUMN_RETURN_TRIP_VALIDITY_BEGIN)
        // A stored 5000 becomes Date(5000), and a stored -1 becomes null. If the column is
        // missing, the field keeps its BaseTicketMeta default.
        if (returnTripValidityBeginIdx != -1) {
            ticketMetaData.returnTripValidityBegin = if (getLong(returnTripValidityBeginIdx) != -1L)
                Date(getLong(returnTripValidityBeginIdx)) else null
        }
        val returnTripValidityEndIdx = getColumnIndex(COLUMN_RETURN_TRIP_VALIDITY_END)
        if (returnTripValidityEndIdx != -1) {
            ticketMetaData.returnTripValidityEnd = if (getLong(returnTripValidityEndIdx) != -1L)
                Date(getLong(returnTripValidityEndIdx)) else null
        }
        return ticketMetaData
    }

    companion object {
        const val TAG = "SQLiteToTicketUserMigration"

        /**
         * This one name is used by both the query and the DROP, so both always refer to the same
         * table.
         */
        private const val TABLE_NAME = "ticket_meta"

        private const val COLUMN_META_ID = "meta_id"
        private const val COLUMN_PURCHASE_ID = "purchase_id"
        private const val COLUMN_BACKEND_KEY = "backend_key"
        private const val COLUMN_TITLE = "title"
        private const val COLUMN_DESCRIPTION = "description"
        private const val COLUMN_ANONYMOUS = "anonymous"
        private const val COLUMN_CUSTOMER_CODE = "customer_code"
        private const val COLUMN_VALIDITY_BEGIN = "validity_begin"
        private const val COLUMN_VALIDITY_END = "validity_end"
        private const val COLUMN_DISPLAY_VALID_END = "display_valid_end"
        private const val COLUMN_DISPLAY_TICKET_TEMPLATE_END = "display_ticket_template_end"
        private const val COLUMN_VALID_DATETIME_STRING = "valid_datetime_string"
        private const val COLUMN_DISTRIBUTION_METHOD = "distribution_method"
        private const val COLUMN_PURCHASE_DATETIME = "purchase_datetime"
        private const val COLUMN_HAS_TEMPLATE = "has_template"
        private const val COLUMN_NEXT_ACTIONS = "next_actions"
        private const val COLUMN_PRICE = "price"
        private const val COLUMN_VAT = "vat"
        private const val COLUMN_CURRENCY = "currency"
        private const val COLUMN_DEVICE_IDENTIFIER = "device_identifier"
        private const val COLUMN_ACTIVATION = "activation"
        private const val COLUMN_RETURN_TRIP_VALIDITY_BEGIN = "return_trip_validity_begin"
        private const val COLUMN_RETURN_TRIP_VALIDITY_END = "return_trip_validity_end"
    }

}
