/*
 * An image given by reference; Resource names a drawable by its id.
 */
package de.rendavia.mobility.ticket.api

import androidx.annotation.DrawableRes

sealed interface ImageData {
    data class Resource(@param:DrawableRes val id: Int) : ImageData
}
