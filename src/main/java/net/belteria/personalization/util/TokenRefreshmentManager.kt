/*
 * Exchanges a refresh token for new login parameters at the configured token URL and saves them on
 * success. requestRefreshedLoginParameters only takes the client id and access-token settings from
 * MainRequestParameters and delegates to refreshToken. refreshToken builds the payload, sends it
 * and folds the HTTP result into a Result.
 */
package net.belteria.personalization.util

import net.belteria.common.logger.Logging
import net.belteria.personalization.data.AccessTokenRequestParameters
import net.belteria.personalization.data.LoginParameters
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.PersonalizationError
import net.belteria.personalization.data.PersonalizationErrorCodes
import net.belteria.personalization.http.HTTP

class TokenRefreshmentManager(private val persistentManager: PersistentManager) {

    private val logger = Logging.logger("PersonalizationLib")

    suspend fun requestRefreshedLoginParameters(
        refreshTokenValue: String,
        mainRequestParameters: MainRequestParameters
    ): Result<LoginParameters> =
        refreshToken(
            mainRequestParameters.client,
            mainRequestParameters.accessTokenRequestParameters,
            refreshTokenValue
        )

    private suspend fun refreshToken(
        clientId: String,
        requestParameters: AccessTokenRequestParameters,
        refreshTokenValue: String
    ): Result<LoginParameters> {

        // Unlike the login payload, this one is built from only the client id, the secret and the
        // refresh token.
        val payload = HTTP.OAuth2.RefreshToken.Payload(
            clientId,
            requestParameters.secret,
            refreshTokenValue
        )

        return HTTP.OAuth2.RefreshToken.refresh(
            payload,
            requestParameters.tokenUrl
        ).fold(
            { tokenResult ->
                val loginParameters = LoginParameters(clientId, tokenResult)
                // The new parameters are saved before success is returned, so the stored tokens
                // match what the caller receives.
                persistentManager.saveLoginParameters(loginParameters)
                Result.success(loginParameters)
            },
            { e ->
                val error = (e as ErrorException).error ?: PersonalizationError(
                    code = PersonalizationErrorCodes.TokenRefreshmentFailed.code,
                    message = "Token refreshment failed!",
                )
                // A failure that carries no error of its own is reported as a
                // TokenRefreshmentFailed PersonalizationError.
                Result.error(error)
            }
        )
    }
}
