/*
 * Carries three optional strings through Android parcels, so the config can travel in bundles and
 * intents. writeToParcel and the CREATOR handle them in one fixed order: productIdentifier,
 * seasonTicketName, validUntil. A null stays null.
 */
package de.rendavia.mticket.model.seasonticket

import android.os.Parcel
import android.os.Parcelable

/**
 * A season ticket the customer keeps in the customer storage (type "season_ticket"): the values of
 * the fields of the storable product's form, under the fields' names, and that product.
 */
data class SeasonTicketConfig(
    val productIdentifier: String?,
    val seasonTicketName: String?,
    val validUntil: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productIdentifier)
        dest.writeString(seasonTicketName)
        dest.writeString(validUntil)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SeasonTicketConfig> {
            // Reads the strings back in exactly the order writeToParcel wrote them; changing one
            // order without the other swaps the fields.
            override fun createFromParcel(source: Parcel) =
                SeasonTicketConfig(source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<SeasonTicketConfig?> = arrayOfNulls(size)
        }
    }
}
