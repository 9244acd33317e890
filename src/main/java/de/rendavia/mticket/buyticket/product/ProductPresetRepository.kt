/*
 * Stores product presets in the catalogue's product_preset table, each preset's cart product
 * serialised to JSON by the shared Gson and read back with it. insertAll writes all presets in one
 * transaction through the database's write helper. getBlocking rebuilds a single preset from its
 * stored JSON and the identifier it was asked for.
 */
package de.rendavia.mticket.buyticket.product

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.database.CatalogueDatabase
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.ProductPreset

/**
 * The stored product presets, their cart product kept as JSON.
 */
class ProductPresetRepository(private val database: CatalogueDatabase) {

    fun deleteAll() {
        database.write { it.delete("product_preset", null, null) }
    }

    fun insertAll(presets: List<ProductPreset>) {
        database.write { db ->
            presets.forEach {
                // CONFLICT_REPLACE makes a preset whose identifier is already stored, or repeated
                // later in the list, replace the earlier row, so the last one wins.
                db.insertWithOnConflict("product_preset", null, ContentValues().apply {
                    put("identifier", it.identifier)
                    put("cart_product", GsonUtils.getGson().toJson(it.cartProduct, CartProduct::class.java))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    /**
     * The preset of that identifier, or null; reads the database on the calling thread.
     */
    fun getBlocking(identifier: String): ProductPreset? {
        database.readableDatabase.query(
            "product_preset", arrayOf("cart_product"), "identifier = ?", arrayOf(identifier), null, null, null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
            return ProductPreset().also {
                it.identifier = identifier
                it.cartProduct = GsonUtils.getGson().fromJson(cursor.getString(0), CartProduct::class.java)
            }
        }
    }
}
