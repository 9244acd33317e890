/*
 * Replaces the manifest's holidays in the holiday table. deleteAll clears the table, and
 * insertAllDto writes each date and name; both run inside CatalogueDatabase.write.
 */
package de.rendavia.mticket.peer.manifest

import android.content.ContentValues
import de.rendavia.mobileservice.manifest.dto.HolidayDto
import de.rendavia.mticket.database.CatalogueDatabase

/**
 * The stored holidays of the manifest.
 */
class HolidayRepository(private val database: CatalogueDatabase) {

    fun deleteAll() {
        database.write { it.delete("holiday", null, null) }
    }

    fun insertAllDto(holidays: List<HolidayDto>) {
        database.write { db ->
            holidays.forEach {
                // insertOrThrow raises SQLException on a rejected row instead of returning -1.
                db.insertOrThrow("holiday", null, ContentValues().apply {
                    put("date", it.date)
                    put("name", it.name)
                })
            }
        }
    }
}
