/*
 * The static messages file: a required list of items, each with an id, a title and a text.
 */
package de.rendavia.mobileservice.messages.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponseDto(val items: List<MessageDto>)

/**
 * A message of the backend to the app's users.
 */
@Serializable
data class MessageDto(val id: String, val title: String, val text: String)
