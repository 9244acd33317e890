/*
 * Keeps htaccess logins in the htaccess table, keyed for lookup by protocol, port and host. Writes
 * go through database.write, reads through readableDatabase.
 */
package de.rendavia.mticket.model.manifest

import android.content.ContentValues
import de.rendavia.mticket.database.CatalogueDatabase

/**
 * The stored htaccess logins of the backend's static files.
 */
class HtaccessRepository(private val database: CatalogueDatabase) {

    fun deleteAll() {
        database.write { it.delete("htaccess", null, null) }
    }

    fun insertAll(entries: List<SimpleHtaccessStorageEntry>) {
        database.write { db ->
            entries.forEach {
                // insertOrThrow throws on a row that cannot be inserted, so the remaining entries
                // are not written.
                db.insertOrThrow("htaccess", null, ContentValues().apply {
                    put("host", it.host)
                    put("realm", it.realm)
                    put("username", it.username)
                    put("password", it.password)
                    put("protocol", it.protocol)
                    put("port", it.port)
                })
            }
        }
    }

    /**
     * The login stored for host on that protocol and port, or null.
     */
    fun get(protocol: String, port: Int, host: String): SimpleHtaccessStorageEntry? {
        // Returns at most one row. The port is bound as its decimal text, like every selection
        // argument.
        database.readableDatabase.query(
            "htaccess", arrayOf("realm", "username", "password"), "protocol = ? AND port = ? AND host = ?",
            arrayOf(protocol, port.toString(), host), null, null, null, "1"
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            // Columns come back in the projection order: realm, username, password. Host, protocol
            // and port are the caller's own values.
            return SimpleHtaccessStorageEntry(host, cursor.getString(0), cursor.getString(1), cursor.getString(2), protocol, port)
        }
    }
}
