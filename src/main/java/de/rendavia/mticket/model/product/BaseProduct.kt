/*
 * Catalogue product built from the backend's product DTO and passed between screens as a
 * Parcelable. Parcelling goes through Java serialization: writeToParcel writes the whole object as
 * one Serializable and CREATOR reads it back. Every nested type (identifier, fields, layout
 * blocks) must therefore stay Serializable.
 */
package de.rendavia.mticket.model.product

import android.os.Parcel
import android.os.Parcelable
import de.rendavia.mobileservice.product.dto.ProductDto
import java.io.Serializable
import java.time.Instant
import java.util.Date

/**
 * A product of the stored catalogue: whether it may be sold (isUnsaleable, and through the
 * timetable within its sale window), its ticket security, and its sub-product fields; a storable
 * one is kept in the customer storage, filled in through the form of its layout blocks.
 */
data class BaseProduct(
    override val productIdentifier: ProductIdentifier,
    val isUnsaleable: Boolean,
    val isPurchasableViaTimetable: Boolean,
    val saleDateFrom: Date?,
    val saleDateTo: Date?,
    val isTicketSecurityEnabled: Boolean,
    val isTicketSecurityFallback: Boolean,
    val subProductFields: List<BaseLayoutField>,
    override val name: String? = null,
    val isStorable: Boolean = false,
    override val layoutBlocks: List<LayoutBlock> = emptyList()
) : PresentableProduct, Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flags play no part; reading returns a new object, not this one.
        dest.writeSerializable(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseProduct> {
            // A parcel holding another class makes this cast throw ClassCastException.
            override fun createFromParcel(source: Parcel) = source.readSerializable() as BaseProduct

            // Arrays of nulls of the requested size, for reading Parcelable arrays.
            override fun newArray(size: Int): Array<BaseProduct?> = arrayOfNulls(size)
        }

        /**
         * Sale dates must be ISO-8601 instants, such as those ending in Z; other text makes
         * Instant.parse throw DateTimeParseException. A missing date stays null.
         */
        @JvmStatic
        fun fromDto(dto: ProductDto): BaseProduct = BaseProduct(
            productIdentifier = ProductIdentifier.fromDto(dto.productIdentifier),
            isUnsaleable = dto.unsaleable,
            isPurchasableViaTimetable = dto.purchasableViaTimetable,
            saleDateFrom = dto.saleDateFrom?.let { Date.from(Instant.parse(it)) },
            saleDateTo = dto.saleDateTo?.let { Date.from(Instant.parse(it)) },
            isTicketSecurityEnabled = dto.ticketSecurityEnabled,
            isTicketSecurityFallback = dto.ticketSecurityFallback,
            subProductFields = dto.subProductFields.map { BaseLayoutField.fromDto(it) },
            name = dto.name,
            isStorable = dto.storable,
            layoutBlocks = dto.layoutBlocks.map { LayoutBlock.fromDto(it) }
        )
    }
}
