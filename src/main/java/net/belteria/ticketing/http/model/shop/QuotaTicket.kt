/*
 * Describes the JSON response of a quota lookup: a list of quota ticket entries read from the
 * QuotaData key, plus an error exposed through IResponse.
 */
package net.belteria.ticketing.http.model.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.http.IResponse
import net.belteria.ticketing.http.model.ResponseError

class QuotaTicket {

    /**
     * When QuotaData is absent from the JSON, the ticket list takes its default of null.
     */
    @Serializable
    data class Response(
        @SerialName("QuotaData")
        val quotaTicketInfos: List<QuotaTicketInfo>? = null,
        @SerialName("Error")
        override val error: ResponseError?,
    ) : IResponse

}
