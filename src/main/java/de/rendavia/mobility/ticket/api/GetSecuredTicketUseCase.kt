/*
 * Contract through which the ticket screen gets secured entitlement data as a flow of Resource, so
 * loading states and errors arrive in the same stream as the bytes.
 */
package de.rendavia.mobility.ticket.api

import de.rendavia.mobility.core.utils.Resource
import kotlinx.coroutines.flow.Flow

interface GetSecuredTicketUseCase {
    /**
     * The entitlement data to draw for [rawAztecCode], secured by the provider of
     * [securityProviderKey]; a new value each time the secured data changes.
     */
    fun getSecuredEntitlementData(
        securityProviderKey: TicketSecurityProviderKey,
        rawAztecCode: AztecCode.Raw,
    ): Flow<Resource<ByteArray>>
}
