/*
 * Holds one authorization as the header it is sent in.
 */
package de.rendavia.mticket.model.login

import de.rendavia.mobileservice.login.dto.AuthorizationTypeDto

/**
 * One authorization the mobile service gave the signed-in customer.
 */
data class Authorization(val header: AuthorizationHeader) {
    companion object {
        /**
         * Copies the DTO's name, type and value into the header, in that order.
         */
        fun fromDto(dto: AuthorizationTypeDto): Authorization =
            Authorization(AuthorizationHeader(dto.name, dto.type, dto.value))
    }
}
