/*
 * Stores the product catalogue in the product table, keyed by product id, each product being the
 * backend's DTO encoded to JSON with the injected Json. replaceAllDto swaps the whole table at
 * once. The readers decode each row back to a DTO and turn it into a BaseProduct.
 */
package de.rendavia.mticket.buyticket.product

import android.content.ContentValues
import de.rendavia.mobileservice.product.dto.ProductDto
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import kotlinx.serialization.json.Json

/**
 * The stored product catalogue, each product kept as the backend sent it.
 */
class ProductRepository(private val database: CatalogueDatabase, private val json: Json) {

    fun replaceAllDto(products: List<ProductDto>) {
        // The delete and all inserts share one transaction. If an insert throws, for example on
        // two products with the same product id, the delete is rolled back too and the old
        // catalogue stays.
        database.write { db ->
            db.delete("product", null, null)
            products.forEach {
                db.insertOrThrow("product", null, ContentValues().apply {
                    put("identifier", it.productIdentifier.productId)
                    put("json", json.encodeToString(ProductDto.serializer(), it))
                })
            }
        }
    }

    /**
     * All stored products, in the order the backend sent them.
     */
    fun getAll(): List<BaseProduct> =
        database.readableDatabase.query("product", arrayOf("json"), null, null, null, null, "rowid").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }
                .map { BaseProduct.fromDto(json.decodeFromString(ProductDto.serializer(), it)) }
                .toList()
        }

    /**
     * The stored product of that identifier, or null (also for no identifier).
     */
    fun getProductByIdentifier(productIdentifier: ProductIdentifier?): BaseProduct? {
        productIdentifier ?: return null
        database.readableDatabase.query(
            "product", arrayOf("json"), "identifier = ?", arrayOf(productIdentifier.productId), null, null, null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            return BaseProduct.fromDto(json.decodeFromString(ProductDto.serializer(), cursor.getString(0)))
        }
    }
}
