/*
 * Maps BaseTicketMeta to and from the ticket_meta table of MobileShopDatabase. toValues turns a
 * meta into a full row and Cursor.toMeta turns a row back, so both must list the same columns with
 * matching encodings. Booleans go in as 1, 0 or NULL, times as epoch milliseconds, and actions and
 * activation as Gson JSON. Every read goes through query, which fixes the order.
 */
package de.rendavia.mticket.peer.ticket

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.reflect.TypeToken
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.action.TicketAction
import de.rendavia.mticket.model.ticket.activation.Activation
import java.util.Date

/**
 * The metadata of the purchased tickets, one row per purchase id, in the order their validity
 * begins.
 */
class TicketMetaRepository(private val database: MobileShopDatabase) {

    suspend fun getAll(): List<BaseTicketMeta> = query(null, null)

    /**
     * Matches only rows stored with 1, so tickets whose anonymous flag is 0 or unknown (NULL) are
     * left out.
     */
    suspend fun getAnonymousTickets(): List<BaseTicketMeta> = query("anonymous = ?", arrayOf("1"))

    /**
     * Stores the metadata, replacing what is stored for its purchase id.
     */
    suspend fun insert(meta: BaseTicketMeta) {
        // REPLACE removes the conflicting row and inserts a new one, so every column comes from
        // this meta.
        database.writableDatabase.insertWithOnConflict(TABLE, null, toValues(meta), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * All updates run in one transaction. If one throws, setTransactionSuccessful is skipped and
     * every change is rolled back. A purchase id with no row updates nothing, and no row is
     * inserted.
     */
    suspend fun updateTickets(metas: List<BaseTicketMeta>) {
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            metas.forEach { db.update(TABLE, toValues(it), "purchase_id = ?", arrayOf(it.purchaseId)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    suspend fun deleteByPurchaseId(purchaseIds: List<String>) {
        // An empty list would produce "IN ()", which SQLite rejects, so the method returns first.
        if (purchaseIds.isEmpty()) return
        database.writableDatabase.delete(
            TABLE, "purchase_id IN (${MobileShopDatabase.placeholders(purchaseIds.size)})", purchaseIds.toTypedArray()
        )
    }

    /**
     * The latest validity end of the stored tickets, or null when none is stored.
     */
    suspend fun getMaximumValidityEnd(): Long? =
        database.readableDatabase.rawQuery("SELECT MAX(validity_end) FROM $TABLE", null).use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        }

    /**
     * Ties in validity begin are broken by purchase id, so the order is the same on every read.
     */
    private fun query(selection: String?, args: Array<String>?): List<BaseTicketMeta> =
        database.readableDatabase.query(TABLE, null, selection, args, null, null, "validity_begin, purchase_id")
            .use { cursor -> buildList { while (cursor.moveToNext()) add(cursor.toMeta()) } }

    private fun toValues(meta: BaseTicketMeta) = ContentValues().apply {
        put("purchase_id", meta.purchaseId)
        put("backend_key", meta.backendKey)
        put("title", meta.title)
        put("description", meta.description)
        // Null stays NULL, so the unknown state survives a round trip through toMeta.
        put("anonymous", meta.isAnonymous?.let { if (it) 1 else 0 })
        put("customer_code", meta.customerCode)
        put("validity_begin", meta.validityBegin)
        put("validity_end", meta.validityEnd)
        put("display_ticket_template_end", meta.displayTicketTemplateEnd)
        put("purchase_datetime", meta.purchaseDatetime)
        put("has_template", if (meta.hasTemplate()) 1 else 0)
        // The list is always written, as [] when it is empty; toMeta falls back to an empty list
        // only when Gson reads null.
        put("next_actions", GsonUtils.getGson().toJson(meta.ticketActions))
        put("price", meta.priceString)
        put("vat", meta.vatString)
        put("device_identifier", meta.deviceIdentifier)
        put("activation", meta.activation?.let { GsonUtils.getGson().toJson(it) })
        put("return_trip_validity_begin", meta.returnTripValidityBegin?.time)
        put("return_trip_validity_end", meta.returnTripValidityEnd?.time)
        put("max_return_trip_validity_end", meta.maxReturnTripValidityEnd?.time)
    }

    private fun Cursor.toMeta() = BaseTicketMeta().also { meta ->
        fun string(column: String): String? = getString(getColumnIndexOrThrow(column))
        // Reads NULL as Kotlin null instead of getLong's 0, so each caller picks its own default.
        fun long(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
        meta.purchaseId = string("purchase_id")
        meta.backendKey = string("backend_key")
        meta.title = string("title")
        meta.description = string("description")
        meta.setAnonymous(long("anonymous")?.let { it == 1L })
        meta.customerCode = string("customer_code")
        meta.validityBegin = long("validity_begin") ?: 0
        meta.validityEnd = long("validity_end") ?: 0
        // The defaults mirror BaseTicketMeta's: 0 for times and -1 for the display end.
        meta.displayTicketTemplateEnd = long("display_ticket_template_end") ?: -1
        meta.purchaseDatetime = long("purchase_datetime") ?: 0
        // A NULL has_template reads as false.
        meta.setTemplate(long("has_template") == 1L)
        // Gson returns null for a null string, hence the fallback to an empty list.
        meta.ticketActions = GsonUtils.getGson().fromJson(string("next_actions"), actionListType) ?: emptyList()
        meta.activation = string("activation")?.let { GsonUtils.getGson().fromJson(it, Activation::class.java) }
        meta.priceString = string("price")
        meta.vatString = string("vat")
        meta.deviceIdentifier = string("device_identifier")
        meta.returnTripValidityBegin = long("return_trip_validity_begin")?.let { Date(it) }
        meta.returnTripValidityEnd = long("return_trip_validity_end")?.let { Date(it) }
        meta.maxReturnTripValidityEnd = long("max_return_trip_validity_end")?.let { Date(it) }
    }

    private companion object {
        const val TABLE = "ticket_meta"
        /**
         * A TypeToken keeps the element type, which plain List::class would lose to erasure.
         */
        val actionListType = object : TypeToken<List<TicketAction>>() {}.type
    }
}
