/*
 * Keeps the customer's credits in the credit table of the shop database. deleteAll empties that
 * table, and insertAll writes a whole list of credits.
 */
package de.rendavia.mticket.buyticket.credit

import android.content.ContentValues
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.model.credit.CreditInfo

/**
 * The customer's credits as last synced.
 */
class CreditRepository(private val database: MobileShopDatabase) {

    suspend fun deleteAll() {
        database.writableDatabase.delete(TABLE, null, null)
    }

    suspend fun insertAll(credits: List<CreditInfo>) {
        val db = database.writableDatabase
        // All rows go into one transaction. If a credit_id is already stored or repeated,
        // insertOrThrow throws, the transaction ends without success and none of the list is kept.
        db.beginTransaction()
        try {
            credits.forEach {
                db.insertOrThrow(TABLE, null, ContentValues().apply {
                    put("credit_id", it.creditId)
                    put("name", it.name)
                    put("amount", it.amount)
                    put("currency", it.currency)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private companion object {
        const val TABLE = "credit"
    }
}
