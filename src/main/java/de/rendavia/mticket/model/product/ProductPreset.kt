/*
 * Named preset cart product. Both properties are lateinit, so reading either before it is set
 * throws.
 */
package de.rendavia.mticket.model.product

import de.rendavia.mticket.model.cartprice.CartProduct

/**
 * A product filled in beforehand (with its sub-products), which the host app names by identifier.
 */
class ProductPreset {
    lateinit var identifier: String

    lateinit var cartProduct: CartProduct
}
