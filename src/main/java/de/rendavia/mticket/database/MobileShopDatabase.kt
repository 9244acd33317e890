/*
 * Creates the shop database's tables on first open. The repositories are given this helper itself
 * and run their own queries and transactions on it.
 */
package de.rendavia.mticket.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The ticket shop's database: purchased tickets (as sent, and their metadata), log messages for
 * the backend, and the customer's credits and trips.
 */
class MobileShopDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Both ticket and ticket_meta are keyed by purchase_id, so each purchase has at most one
        // row in each table.
        db.execSQL(
            "CREATE TABLE ticket (purchase_id TEXT PRIMARY KEY, ticket_id TEXT, backend_key TEXT, meta TEXT," +
                " template TEXT, aztec_content TEXT, download_datetime INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE ticket_meta (purchase_id TEXT PRIMARY KEY, backend_key TEXT, title TEXT, description TEXT," +
                " anonymous INTEGER, customer_code TEXT, validity_begin INTEGER, validity_end INTEGER," +
                " display_ticket_template_end INTEGER, purchase_datetime INTEGER, has_template INTEGER," +
                " next_actions TEXT, price TEXT, vat TEXT, device_identifier TEXT, activation TEXT," +
                " return_trip_validity_begin INTEGER, return_trip_validity_end INTEGER," +
                " max_return_trip_validity_end INTEGER)"
        )
        // AUTOINCREMENT gives log_message rows increasing ids that SQLite never reuses, even after
        // rows are deleted.
        db.execSQL(
            "CREATE TABLE log_message (id INTEGER PRIMARY KEY AUTOINCREMENT, message_code TEXT, message TEXT," +
                " date INTEGER, params TEXT)"
        )
        db.execSQL("CREATE TABLE credit (credit_id TEXT PRIMARY KEY, name TEXT, amount TEXT, currency TEXT)")
        db.execSQL(
            "CREATE TABLE trip (trip_id TEXT PRIMARY KEY, purchase_id TEXT, origin TEXT, destination TEXT," +
                " departure INTEGER, arrival INTEGER)"
        )
    }

    /**
     * As in the catalogue database, onUpgrade does nothing, so a new VERSION leaves existing
     * tables unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * For placeholders, a count of 3 gives "?, ?, ?" and a count of 0 gives an empty string.
     */
    companion object {
        private const val NAME = "mobile_shop.db"
        private const val VERSION = 1

        /**
         * "?, ?, ..." for a statement's IN list of count values.
         */
        fun placeholders(count: Int): String = List(count) { "?" }.joinToString(", ")
    }
}
