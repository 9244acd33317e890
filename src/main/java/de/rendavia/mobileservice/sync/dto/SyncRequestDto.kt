/*
 * The body of the sync request.
 */
package de.rendavia.mobileservice.sync.dto

import kotlinx.serialization.Serializable

/**
 * The anonymous tickets (bought without an account) that this device holds, to be synced along
 * with the signed-in customer's.
 */
@Serializable
data class SyncRequestDto(val anonymousTickets: List<AnonymousTicketsDto>)

/**
 * customerCode is nullable, so an anonymous ticket may be sent with its purchase id alone.
 */
@Serializable
data class AnonymousTicketsDto(val purchaseId: String, val customerCode: String?)
