package de.rendavia.mobileservice.product.dto

/**
 * The Base64 htaccess token that opens the static product file.
 */
data class ProductStaticRequestDto(val htaccess: String)
