/*
 * authorize posts a TConnect request and returns the reply with the flag that tells whether the
 * customer gets its own content.
 */
package de.rendavia.mobileservice.tconnect

import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeRequestDto
import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeResponseDto

interface TConnectRequestHandler {
    suspend fun authorize(dto: TConnectAuthorizeRequestDto): MobileServiceResponse.AuthorizationEndpointResult<TConnectAuthorizeResponseDto>
}
