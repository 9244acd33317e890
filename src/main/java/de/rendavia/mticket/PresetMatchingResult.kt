package de.rendavia.mticket

import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductPreset

/**
 * The stored product and preset found for a preset identifier, and whether it can be bought now.
 */
data class PresetMatchingResult(
    val product: BaseProduct?,
    val preset: ProductPreset?,
    val isPurchasable: Boolean
)
