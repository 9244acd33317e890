/*
 * Builds HTTP auth headers from the current mobile shop session, choosing them by its auth type.
 * Authorization entries become "type value" headers with repeats removed. A TConnect access token
 * becomes a Bearer Authorization header, and anonymous sessions send a fixed marker header. Any
 * other type sends no headers.
 */
package de.rendavia.mticket.network

import de.rendavia.mobileservice.core.AuthHeader
import de.rendavia.mobileservice.core.AuthProvider
import de.rendavia.mticket.session.MobileShopAuthType
import de.rendavia.mticket.session.MobileShopSession
import javax.inject.Inject

class AuthProviderImpl @Inject constructor(
        private val mobileShopSession: MobileShopSession
) : AuthProvider {

    override suspend fun getAuth(): List<AuthHeader> = when (mobileShopSession.authType) {
        MobileShopAuthType.AUTHORIZATION -> {
            // Each entry maps to one header; for example, type "Bearer" with value "abc" gives
            // "Bearer abc". distinct() then drops repeats as AuthHeader equality defines them.
            mobileShopSession.getAuthorization()
                    .flatMap { auth ->
                        listOf(
                                AuthHeader(
                                        name = auth.header.name,
                                        value = "${auth.header.type} ${auth.header.value}"
                                )
                        )
                    }
                    .distinct()
        }
        MobileShopAuthType.TCONNECT -> {
            // If there is no token, the list is empty and the request carries no auth header.
            mobileShopSession.getTConnectAccessToken()?.let {
                listOf(
                        AuthHeader(
                                name = "Authorization",
                                value = "Bearer $it"
                        )
                )
            } ?: emptyList()
        }
        MobileShopAuthType.ANONYMOUS -> {
            listOf(
                AuthHeader(
                    name = "X-TICKeos-Anonymous",
                    value = "1"
                )
            )
        }
        else -> emptyList()
    }
}
