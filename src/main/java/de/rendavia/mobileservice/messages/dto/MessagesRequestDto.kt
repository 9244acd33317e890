package de.rendavia.mobileservice.messages.dto

/**
 * The Base64 htaccess token that opens the static messages file.
 */
data class MessagesRequestDto(val htaccess: String)
