/*
 * Plain holder of a customer credit, converted from credit DTOs one to one and in their order.
 */
package de.rendavia.mticket.model.credit

import de.rendavia.mobileservice.sync.dto.CreditDto

/**
 * A credit of the customer; the amount as a decimal string.
 */
data class CreditInfo(val creditId: String, val name: String, val amount: String, val currency: String) {
    companion object {
        @JvmStatic
        fun fromCreditDtoList(dtos: List<CreditDto>): List<CreditInfo> =
            dtos.map { CreditInfo(it.creditId, it.name, it.amount, it.currency) }
    }
}
