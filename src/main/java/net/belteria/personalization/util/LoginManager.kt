/*
 * Runs the OAuth2 authorization-code login. login resets earlier state, then requestAccessToken
 * sends the code and verifier to the token URL and turns the HTTP result into a triple of login
 * parameters, login type and error. A successful exchange is saved through PersistentManager
 * before it is returned. Every outcome reports LoginType.NewLogin, with either parameters or an
 * error set, never both.
 */
package net.belteria.personalization.util

import net.belteria.common.error.CommonError
import net.belteria.common.error.BelteriaError
import net.belteria.common.logger.Logging
import net.belteria.common.util.DateTime
import net.belteria.personalization.data.AccessTokenRequestParameters
import net.belteria.personalization.data.LoginParameters
import net.belteria.personalization.data.LoginType
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.PersonalizationError
import net.belteria.personalization.data.PersonalizationErrorCodes
import net.belteria.personalization.http.HTTP

class LoginManager(
    private val persistentManager: PersistentManager,
    private var loginTimestamp: DateTime
) {

    private var loginParameters: LoginParameters? = null
    private lateinit var mainRequestParameter: MainRequestParameters
    private val logger = Logging.logger("PersonalizationLib")

    suspend fun login(code: String, codeVerifier: String, mainRequestParameter: MainRequestParameters)
        : Triple<LoginParameters?, Int, BelteriaError?> {
        // Because this is a lateinit field, reading it throws until the first login call has
        // stored it.
        this.mainRequestParameter = mainRequestParameter
        loginParameters = null
        loginTimestamp = DateTime()

        // Only the length of the authorization code is logged, not its value.
        logger.trace("LoginManager") { "Login started (authorization code length: ${code.length})" }

        return try {
            // Stored data and the shared cache are wiped before the request is made, so a failed
            // login still leaves no earlier session behind.
            persistentManager.clear()
            Cache.clear()
            requestAccessToken(
                mainRequestParameter.client,
                mainRequestParameter.accessTokenRequestParameters,
                code,
                codeVerifier,
                null
            )
        } catch (e: Exception) {
            // Any exception ends up here, including one thrown while clearing or saving. It
            // becomes a CommonError with code -1 and no parameters.
            logger.error("LoginManager") { "Login failed with an unknown error" }
            logger.error("LoginManager") { "Exception: $e" }
            Triple(null, LoginType.NewLogin, CommonError(-1, "Unknown Error"))
        }
    }

    private suspend fun requestAccessToken(
        clientId: String,
        requestParameters: AccessTokenRequestParameters,
        code: String,
        codeVerifier: String?,
        provider: String?
    ): Triple<LoginParameters?, Int, BelteriaError?> {

        logger.trace("LoginManager") {
            "Requesting access token from ${requestParameters.tokenUrl} (authorization code length: ${code.length})"
        }

        val payload = HTTP.OAuth2.AccessToken.Payload(
            requestParameters.grantType,
            requestParameters.identifier,
            requestParameters.secret,
            requestParameters.redirectUrl,
            code,
            provider,
            codeVerifier
        )

        // On success, fold saves and returns the parameters. On failure, it returns the carried
        // error, or a LoginFailed PersonalizationError when the failure carries none.
        return HTTP.OAuth2.AccessToken.get(payload, requestParameters.tokenUrl).fold(
            { tokenResult ->
                loginParameters = LoginParameters(
                    clientId = clientId,
                    tokenResultParameters = tokenResult
                )
                // Saving finishes before the success triple is built, so callers receive
                // parameters that are already persisted.
                persistentManager.saveLoginParameters(loginParameters!!)
                logger.trace("LoginManager") { "Login parameters saved" }
                Triple(loginParameters, LoginType.NewLogin, null)
            },
            { e ->
                val error = (e as ErrorException).error ?: PersonalizationError(
                    code = PersonalizationErrorCodes.LoginFailed.code,
                    message = "Login failed"
                )
                logger.error("LoginManager") {
                    "Access token request to ${requestParameters.tokenUrl} failed: $error"
                }
                Triple(null, LoginType.NewLogin, error)
            }
        )
    }
}
