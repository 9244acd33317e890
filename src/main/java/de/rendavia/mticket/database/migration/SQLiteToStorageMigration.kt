package de.rendavia.mticket.database.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.storage.StorageItem
import de.rendavia.mticket.peer.storage.StorageRepository

/**
 * This class is used to migrate data from the old SQLite database to the new database on a per table basis.
 */
class SQLiteToStorageMigration(private val db: SQLiteDatabase, private val storageRepository: StorageRepository) {

    /**
     * Copies each old row through the repository, then drops the table. A row that fails to read is
     * logged and skipped, and a missing table skips the whole migration. A failed save or a
     * cancellation is not caught per row, so the table is not dropped.
     */
    suspend fun migrate() {
        try {
            db.query(TABLE_NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Each row carries its own storage name, so rows may go to different stores. A
                    // failure here skips the row before it is saved.
                    val (name, item) = try {
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STORAGE_NAME)) to readRow(cursor)
                    } catch (t: Throwable) {
                        LogCat.stackTrace(TAG, "failed to retrieve data from row -> row skipped", t)
                        continue
                    }
                    storageRepository.saveItemLocal(name, item)
                }
            }
            // Dropped only after all rows were tried, so a later run sees no table.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        } catch (e: SQLiteException) {
            LogCat.d(TAG, "table does not exist -> migration skipped")
        }
    }

    private fun readRow(c: Cursor): StorageItem {
        val key = c.getString(c.getColumnIndexOrThrow(COLUMN_STORAGE_KEY))
        val value = c.getString(c.getColumnIndexOrThrow(COLUMN_STORAGE_VALUE))
        val updatedAt = c.getLong(c.getColumnIndexOrThrow(COLUMN_STORAGE_UPDATED_AT))
        return StorageItem(key, value, updatedAt)
    }

    companion object {
        const val TAG = "SQLiteToStorageMigration"

        //column names
        private const val TABLE_NAME = "storage"

        private const val COLUMN_STORAGE_NAME = "name"
        private const val COLUMN_STORAGE_KEY = "key"
        private const val COLUMN_STORAGE_VALUE = "value"
        private const val COLUMN_STORAGE_UPDATED_AT = "updated_at"
    }
}
