/*
 * Reads the json column of every product row and decodes it with the given Json into a ProductDto.
 * It turns each into a BaseProduct and keeps only the storable ones.
 */
package de.rendavia.mticket.peer.product

import de.rendavia.mobileservice.product.dto.ProductDto
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.model.product.BaseProduct
import kotlinx.serialization.json.Json

/**
 * The storable products of the stored catalogue: those a customer fills in through their form and
 * keeps in the customer storage (season tickets).
 */
class StorableProductRepository(private val database: CatalogueDatabase, private val json: Json) {

    /**
     * toList runs inside use, before the cursor closes; a lazy result would read a closed cursor.
     * One row that cannot be decoded makes the whole call throw.
     */
    fun getAll(): List<BaseProduct> =
        database.readableDatabase.query("product", arrayOf("json"), null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }
                .map { BaseProduct.fromDto(json.decodeFromString(ProductDto.serializer(), it)) }
                .filter { it.isStorable }
                .toList()
        }
}
