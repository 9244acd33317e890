/*
 * Declares reading the backend's messages, only from the static file, which is opened with the
 * htaccess token of the request.
 */
package de.rendavia.mobileservice.messages

import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.messages.dto.MessagesRequestDto
import de.rendavia.mobileservice.messages.dto.MessagesResponseDto

interface MessagesRequestHandler {
    /**
     * The messages for everyone, from the static file.
     */
    suspend fun getMessagesStatic(dto: MessagesRequestDto): ResponseResult<MessagesResponseDto>
}
