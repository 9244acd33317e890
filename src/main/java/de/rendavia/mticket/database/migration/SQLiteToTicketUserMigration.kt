/*
 * Copies each row of the legacy ticketuser SQLite table into TicketUserRepository through
 * insertOrUpdate and then drops that table. migrate works the same way as the ticket meta
 * migration: a row that fails to read is logged and skipped, a failing insertOrUpdate stops the
 * loop before the drop, and any other SQLiteException is logged as a missing table. readRow turns
 * a row into a TicketUser from its id, its JSON data map and an optional icon blob.
 */
package de.rendavia.mticket.database.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.ticketuser.TicketUser
import de.rendavia.mticket.model.ticketuser.TicketUserRepository

class SQLiteToTicketUserMigration(
    private val db: SQLiteDatabase,
    private val ticketUserRepository: TicketUserRepository
) {

    suspend fun migrate() {
        try {
            db.query(TABLE_NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val ticketUser = try {
                        cursor.readRow()
                    } catch (t: Throwable) {
                        LogCat.stackTrace(TAG, "failed to retrieve data from row -> row skipped", t)
                        continue
                    }
                    ticketUserRepository.insertOrUpdate(ticketUser)
                }
            }
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        } catch (e: SQLiteException) {
            LogCat.d(TAG, "table does not exist -> migration skipped")
        }
    }

    private fun Cursor.readRow(): TicketUser {
        val id = getLong(getColumnIndexOrThrow(COLUMN_ID))
        val json: String = getString(getColumnIndexOrThrow(COLUMN_DATA))
        val gson = GsonUtils.getGson()
        // The cast to HashMap gives a mutable map so that the key below can be removed. If Gson
        // returns another map type, the cast throws and migrate skips the row.
        val data = gson.fromJson<Map<String, Any>>(
            json,
            TicketUser.TYPE_OF_DATA
        ) as HashMap<String, Any?>
        // the profile image is not carried over into the migrated data
        data.remove("_android_profileimage")
        val iconIdx = getColumnIndex(COLUMN_ICON)

        // A missing icon column (index -1) or a NULL value both give a null icon.
        val icon = if (iconIdx >= 0 && !isNull(iconIdx)) {
            getBlob(iconIdx)
        } else {
            null
        }
        return TicketUser(id, data, icon)
    }

    companion object {
        const val TAG = "SQLiteToTicketUserMigration"

        private const val TABLE_NAME = "ticketuser"

        private const val COLUMN_ID = "_ID"
        private const val COLUMN_DATA = "data"
        private const val COLUMN_ICON = "icon"
    }

}
