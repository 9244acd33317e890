/*
 * Stores semesters in the catalogue's semester table, one row for each pair of group key and
 * semester. insertAllDto writes all of its rows in one transaction.
 */
package de.rendavia.mticket.buyticket.semester

import android.content.ContentValues
import de.rendavia.mobileservice.manifest.dto.SemesterDto
import de.rendavia.mticket.database.CatalogueDatabase

/**
 * The stored semesters, each with the key of its group.
 */
class SemesterRepository(private val database: CatalogueDatabase) {

    fun deleteAll() {
        database.write { it.delete("semester", null, null) }
    }

    fun insertAllDto(semesters: List<Pair<String, SemesterDto>>) {
        database.write { db ->
            semesters.forEach { (groupKey, semester) ->
                db.insertOrThrow("semester", null, ContentValues().apply {
                    put("group_key", groupKey)
                    put("identifier", semester.identifier)
                    put("start", semester.start)
                    put("end", semester.end)
                })
            }
        }
    }
}
