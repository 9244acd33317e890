/*
 * Holds the JSON shapes for a QR code exchange: a payload that sends an id with optional common
 * options, and a response that carries the code or an error.
 */
package net.belteria.ticketing.http.model.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.shop.CommonOption
import net.belteria.ticketing.http.IResponse
import net.belteria.ticketing.http.model.ResponseError

class QRCodeRequest {

    @Serializable
    data class Payload(
        @SerialName("Id")
        val id: Long,
        @SerialName("CommonOptions")
        val commonOptions: List<CommonOption>? = null
    )

    /**
     * Implements IResponse so that shared response handling can read the error field.
     */
    @Serializable
    data class Response(
        @SerialName("QrCode")
        val qrCode: String? = "",
        @SerialName("Error")
        override val error: ResponseError?,
    ) : IResponse

}
