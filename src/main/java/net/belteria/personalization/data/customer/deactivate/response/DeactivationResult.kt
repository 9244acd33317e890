package net.belteria.personalization.data.customer.deactivate.response

import kotlinx.serialization.Serializable
import net.belteria.personalization.enums.Status
import net.belteria.personalization.serializers.StatusSerializer

/** The account's state after the deactivation. */
@Serializable
data class DeactivationResult(
    @Serializable(with = StatusSerializer::class)
    val status: Status,
)
