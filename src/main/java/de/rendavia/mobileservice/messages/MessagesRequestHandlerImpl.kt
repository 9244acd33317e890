/*
 * Delegates to StaticRequestHandler with the file name "messages", so the request goes to
 * /static/messages with Basic auth from the token and decodes as MessagesResponseDto.
 */
package de.rendavia.mobileservice.messages

import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.core.staticrequest.StaticRequestHandler
import de.rendavia.mobileservice.messages.dto.MessagesRequestDto
import de.rendavia.mobileservice.messages.dto.MessagesResponseDto

internal class MessagesRequestHandlerImpl(private val staticRequestHandler: StaticRequestHandler) : MessagesRequestHandler {
    override suspend fun getMessagesStatic(dto: MessagesRequestDto): ResponseResult<MessagesResponseDto> =
        staticRequestHandler.getStatic("messages", dto.htaccess, MessagesResponseDto.serializer())
}
