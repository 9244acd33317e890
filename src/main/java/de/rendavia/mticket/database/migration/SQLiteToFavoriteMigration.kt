package de.rendavia.mticket.database.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.ticket.action.TicketAction

/**
 * This class is used to migrate data from the old SQLite database to the new database on a per table basis.
 */
class SQLiteToFavoriteMigration(private val db: SQLiteDatabase, private val repository: FavoriteRepository) {

    /**
     * Copies every old row into the repository, then drops the old table so the next run finds
     * nothing to do. A row that fails to read is logged and skipped, and the drop still removes it.
     * A failed insert or a cancellation is not caught per row, so the table is not dropped.
     */
    suspend fun migrate() {
        try {
            // Throws SQLiteException when the table does not exist. The outer catch turns that
            // into a skipped migration.
            db.query(TABLE_NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val favorite = try {
                        readRow(cursor)
                    } catch (t: Throwable) {
                        LogCat.stackTrace(TAG, "failed to retrieve data from row -> row skipped", t)
                        continue
                    }
                    repository.insert(favorite)
                }
            }
            // Runs only after every row has been tried. A failure before this point leaves the
            // table in place for another attempt.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        } catch (e: SQLiteException) {
            LogCat.d(TAG, "table does not exist -> migration skipped")
        }
    }

    /**
     * getColumnIndexOrThrow throws when a column is missing, and the caller catches it per row.
     * The identifier and next-action columns hold JSON text.
     */
    private fun readRow(c: Cursor): BaseFavorite {
        val favorite = BaseFavorite()
        favorite.favoriteId = c.getInt(c.getColumnIndexOrThrow(COLUMN_FAVORITE_ID))
        favorite.favoriteName = c.getString(c.getColumnIndexOrThrow(COLUMN_FAVORITE_NAME))
        val productIdentifierJson = c.getString(c.getColumnIndexOrThrow(COLUMN_FAVORITE_PRODUCT_IDENTIFIER))
        favorite.productIdentifier = GsonUtils.getGson().fromJson(productIdentifierJson, ProductIdentifier::class.java)
        favorite.productRef = c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_REF))
        favorite.productPath = c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_PATH))
        favorite.favoriteJsonFieldSummary = c.getString(c.getColumnIndexOrThrow(COLUMN_FAVORITE_FIELD_SUMMARY))
        val ticketActionJson = c.getString(c.getColumnIndexOrThrow(COLUMN_NEXT_ACTION))
        favorite.ticketAction = GsonUtils.getGson().fromJson(ticketActionJson, TicketAction::class.java)
        return favorite
    }

    companion object {
        const val TAG = "SQLiteToFavoriteMigration"

        //column names
        private const val TABLE_NAME = "favorite"

        private const val COLUMN_FAVORITE_ID = "favorite_id"
        private const val COLUMN_FAVORITE_NAME = "favorite_name"
        private const val COLUMN_FAVORITE_PRODUCT_IDENTIFIER = "favorite_product_identifier" // product identifier
        private const val COLUMN_PRODUCT_REF = "product_ref"
        private const val COLUMN_PRODUCT_PATH = "product_path"
        private const val COLUMN_FAVORITE_FIELD_SUMMARY = "favorite_field_summary" // JsonFieldSummary
        private const val COLUMN_NEXT_ACTION = "next_action" // TicketAction
    }
}
