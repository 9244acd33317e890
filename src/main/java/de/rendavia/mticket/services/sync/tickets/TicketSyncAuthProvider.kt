/*
 * Builds the auth headers for ticket synchronization from the session's auth type. Authorization
 * entries become headers whose value is "type value". A TConnect access token becomes a Bearer
 * header. Anonymous sessions send a fixed anonymous marker header.
 */
package de.rendavia.mticket.services.sync.tickets

import de.rendavia.mobileservice.core.AuthHeader
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mticket.session.MobileShopAuthType
import de.rendavia.mticket.session.MobileShopSession

class TicketSyncAuthProvider(
    private val mobileShopSession: MobileShopSession,
    private val hasAnonymousTickets: Boolean,
) : AuthProvider {

    override suspend fun getAuth(): List<AuthHeader> {
        return when (mobileShopSession.authType) {
            // distinct() drops entries that map to the same header name and value, so a repeated
            // authorization is sent only once.
            MobileShopAuthType.AUTHORIZATION -> mobileShopSession.getAuthorization()
                .map { auth ->
                    AuthHeader(auth.header.name, auth.header.type + " " + auth.header.value)
                }
                .distinct()

            MobileShopAuthType.TCONNECT -> mobileShopSession.getTConnectAccessToken()
                ?.let { listOf(AuthHeader("Authorization", "Bearer $it")) }
                ?: emptyList()

            MobileShopAuthType.ANONYMOUS -> listOf(
                AuthHeader("X-TICKeos-Anonymous", "1")
            )

            // A session without auth still marks itself anonymous when the caller reports
            // anonymous tickets; otherwise no header is sent, as with a missing TConnect token.
            MobileShopAuthType.NONE -> if (hasAnonymousTickets) {
                listOf(AuthHeader("X-TICKeos-Anonymous", "1"))
            } else {
                emptyList()
            }
        }
    }
}
