/*
 * Opens the catalogue database file and creates all of its tables on first use. Repositories write
 * through write, which wraps their block in one transaction, and read through readableDatabase.
 * Values are stored as text, with whole objects kept as JSON in the product and product_preset
 * tables.
 */
package de.rendavia.mticket.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The catalogue the manifest sync keeps: products, product presets, semesters, holidays, the
 * htaccess logins, TICKeos-Connect servers and messages.
 */
class CatalogueDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE product (identifier TEXT PRIMARY KEY, json TEXT NOT NULL)")
        db.execSQL("CREATE TABLE product_preset (identifier TEXT PRIMARY KEY, cart_product TEXT NOT NULL)")
        db.execSQL("CREATE TABLE semester (group_key TEXT NOT NULL, identifier TEXT NOT NULL, start TEXT NOT NULL, end TEXT NOT NULL)")
        db.execSQL("CREATE TABLE holiday (date TEXT NOT NULL, name TEXT)")
        db.execSQL(
            "CREATE TABLE htaccess (host TEXT NOT NULL, realm TEXT NOT NULL, username TEXT NOT NULL, " +
                "password TEXT NOT NULL, protocol TEXT NOT NULL, port INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE tconnect_server (id TEXT PRIMARY KEY, label TEXT NOT NULL, auth_uri TEXT NOT NULL, " +
                "done_uri TEXT NOT NULL, registration_done_uri TEXT, request_code_param TEXT, request_error_param TEXT, " +
                "request_error_description_param TEXT, logo_identifier TEXT, personal_data_uri TEXT, " +
                "personal_data_done_uri TEXT, personal_data_cancel_uri TEXT, has_pkce INTEGER NOT NULL)"
        )
        db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, title TEXT NOT NULL, text TEXT NOT NULL)")
    }

    /**
     * With onUpgrade empty, a change of VERSION leaves existing tables as they are; a new schema
     * reaches only databases created afresh.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Runs block in one transaction on the writable database.
     */
    fun <T> write(block: (SQLiteDatabase) -> T): T {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // setTransactionSuccessful runs only if block returns. If block throws, endTransaction
            // in finally rolls back everything it wrote and the exception reaches the caller;
            // otherwise block's result is returned.
            return block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    private companion object {
        const val NAME = "tickeos_catalogue.db"
        const val VERSION = 1
    }
}
