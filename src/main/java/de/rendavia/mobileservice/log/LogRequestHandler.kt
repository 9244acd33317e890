/*
 * Declares the call that posts a batch of log messages and returns only the HTTP status.
 */
package de.rendavia.mobileservice.log

import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.log.dto.LogRequestDto

interface LogRequestHandler {
    /**
     * Answers with the HTTP status whatever it is, so that the caller decides what to keep.
     */
    suspend fun sendMessage(dto: LogRequestDto): MobileServiceResponse.EmptyResponse
}
