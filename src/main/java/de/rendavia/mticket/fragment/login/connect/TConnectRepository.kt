/*
 * Stores TICKeos-Connect server definitions from the manifest in the catalogue database and reads
 * them back as entities. Writes go through the database's write helper. Reads use the readable
 * database, in insertion order. deleteAll followed by insertAllDto replaces the whole stored set.
 * getAllAsFlow wraps the same read for collectors and runs it on the IO dispatcher.
 */
package de.rendavia.mticket.fragment.login.connect

import android.content.ContentValues
import android.database.Cursor
import de.rendavia.mobileservice.manifest.dto.TConnectServerDto
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.model.tconnect.TConnectServerEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The stored TICKeos-Connect servers of the manifest.
 */
class TConnectRepository(private val database: CatalogueDatabase) {

    fun deleteAll() {
        // Passing null as the where clause deletes every row of the table.
        database.write { it.delete("tconnect_server", null, null) }
    }

    fun insertAllDto(servers: List<TConnectServerDto>) {
        database.write { db ->
            servers.forEach {
                // insertOrThrow throws on a failed row rather than skipping it, so the loop stops
                // at the first bad server.
                db.insertOrThrow("tconnect_server", null, ContentValues().apply {
                    put("id", it.id)
                    put("label", it.label)
                    put("auth_uri", it.authUri)
                    put("done_uri", it.doneUri)
                    put("registration_done_uri", it.registrationDoneUri)
                    put("request_code_param", it.requestCodeParam)
                    put("request_error_param", it.requestErrorParam)
                    put("request_error_description_param", it.requestErrorDescriptionParam)
                    put("logo_identifier", it.logoIdentifier)
                    put("personal_data_uri", it.personalDataUri)
                    put("personal_data_done_uri", it.personalDataDoneUri)
                    put("personal_data_cancel_uri", it.personalDataCancelUri)
                    // The boolean goes into SQLite as 1 or 0, which toEntity turns back into a
                    // boolean by comparing with zero.
                    put("has_pkce", it.hasPKCE)
                })
            }
        }
    }

    /**
     * Ordering by rowid keeps the order in which the servers were inserted. The sequence ends at
     * the first failed moveToNext, so an empty table gives an empty list. use closes the cursor
     * even if building an entity throws.
     */
    fun getAll(): List<TConnectServerEntity> =
        database.readableDatabase.query("tconnect_server", null, null, null, null, null, "rowid").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toEntity() else null }.toList()
        }

    /** The stored servers, read when the flow is collected. */
    fun getAllAsFlow(): Flow<List<TConnectServerEntity>> = flow { emit(getAll()) }.flowOn(Dispatchers.IO)

    /**
     * id, label, auth_uri and done_uri must be non-null: a NULL in any of them throws from the !!
     * while reading. Every other column may be NULL.
     */
    private fun Cursor.toEntity() = TConnectServerEntity(
        id = text("id")!!,
        label = text("label")!!,
        authUri = text("auth_uri")!!,
        doneUri = text("done_uri")!!,
        registrationDoneUri = text("registration_done_uri"),
        requestCodeParam = text("request_code_param"),
        requestErrorParam = text("request_error_param"),
        requestErrorDescriptionParam = text("request_error_description_param"),
        logoIdentifier = text("logo_identifier"),
        personalDataUri = text("personal_data_uri"),
        personalDataDoneUri = text("personal_data_done_uri"),
        personalDataCancelUri = text("personal_data_cancel_uri"),
        hasPKCE = getInt(getColumnIndexOrThrow("has_pkce")) != 0
    )

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks;
     * getString returns null for an SQL NULL.
     */
    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))
}
