/*
 * Replaces the stored trips in two steps: deleteAll empties the trip table, then insertAll writes
 * a list of trips with departure and arrival as epoch milliseconds.
 */
package de.rendavia.mticket.peer.trip

import android.content.ContentValues
import de.rendavia.mticket.database.MobileShopDatabase
import de.rendavia.mticket.model.trip.Trip

/**
 * The customer's trips as last synced.
 */
class TripRepository(private val database: MobileShopDatabase) {

    suspend fun deleteAll() {
        database.writableDatabase.delete(TABLE, null, null)
    }

    suspend fun insertAll(trips: List<Trip>) {
        val db = database.writableDatabase
        // One transaction covers the whole list, so either every trip is stored or, if any insert
        // throws, none is.
        db.beginTransaction()
        try {
            trips.forEach {
                db.insertOrThrow(TABLE, null, ContentValues().apply {
                    put("trip_id", it.tripId)
                    put("purchase_id", it.purchaseId)
                    put("origin", it.origin)
                    put("destination", it.destination)
                    put("departure", it.departure.toEpochMilli())
                    put("arrival", it.arrival.toEpochMilli())
                })
            }
            // Without this mark, endTransaction rolls the inserts back, which is what happens when
            // insertOrThrow throws.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private companion object {
        const val TABLE = "trip"
    }
}
