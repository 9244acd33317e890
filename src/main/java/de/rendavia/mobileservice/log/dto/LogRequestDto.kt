/*
 * The log batch sent to /log: messages, each with a code, a text and key/value parameters whose
 * values may be null.
 */
package de.rendavia.mobileservice.log.dto

import kotlinx.serialization.Serializable

@Serializable
data class LogRequestDto(val messages: List<LogMessageDto>)

@Serializable
data class LogMessageDto(val messageCode: String, val message: String, val params: List<LogMessageParamDto>)

@Serializable
data class LogMessageParamDto(val key: String, val value: String?)
