/*
 * login posts credentials and returns the auth headers with the dynamic-content flag; logout
 * returns the status alone.
 */
package de.rendavia.mobileservice.login

import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mobileservice.login.dto.LoginResponseDto

interface LoginRequestHandler {
    suspend fun login(dto: LoginRequestDto): MobileServiceResponse.AuthorizationEndpointResult<LoginResponseDto>

    suspend fun logout(): MobileServiceResponse.EmptyResponse
}
