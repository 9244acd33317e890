package de.rendavia.mticket.model.product

import de.rendavia.mobileservice.product.dto.ProductDto
import java.time.Instant
import java.util.Date

/**
 * A product of the stored catalogue: its name, whether it may be sold (isUnsaleable, and through the
 * timetable within its sale window), its ticket security, and its sub-product fields.
 */
data class BaseProduct(
    val productIdentifier: ProductIdentifier,
    val name: String?,
    val isUnsaleable: Boolean,
    val isPurchasableViaTimetable: Boolean,
    val saleDateFrom: Date?,
    val saleDateTo: Date?,
    val isTicketSecurityEnabled: Boolean,
    val isTicketSecurityFallback: Boolean,
    val subProductFields: List<BaseLayoutField>
) {
    companion object {
        @JvmStatic
        fun fromDto(dto: ProductDto): BaseProduct = BaseProduct(
            productIdentifier = ProductIdentifier.fromDto(dto.productIdentifier),
            name = dto.name,
            isUnsaleable = dto.unsaleable,
            isPurchasableViaTimetable = dto.purchasableViaTimetable,
            saleDateFrom = dto.saleDateFrom?.let { Date.from(Instant.parse(it)) },
            saleDateTo = dto.saleDateTo?.let { Date.from(Instant.parse(it)) },
            isTicketSecurityEnabled = dto.ticketSecurityEnabled,
            isTicketSecurityFallback = dto.ticketSecurityFallback,
            subProductFields = dto.subProductFields.map { BaseLayoutField.fromDto(it) }
        )
    }
}
