/*
 * Turns each backend call into one request: the public functions pick the base URL, path, log tag
 * and serializers, and one of four private helpers builds an anonymous request object, runs it
 * against the joined URL and converts the outcome to a Kotlin Result. Only post may run without a
 * bearer token, which the two token endpoints use. Payloads and answers go through kotlinx
 * serialization with the serializers passed in, so the data classes' field names and SerialName
 * annotations set the JSON keys. No call keeps state between runs; every request object is made
 * fresh.
 */
package net.belteria.personalization.http

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.http.request.GetHttpRequest
import net.belteria.common.http.request.JsonDeleteHttpRequest
import net.belteria.common.http.request.JsonPatchHttpRequest
import net.belteria.common.http.request.JsonPostHttpRequest
import net.belteria.common.util.DateTime
import net.belteria.personalization.data.CanDeleteUserProfileResult
import net.belteria.personalization.data.ChangePasswordData
import net.belteria.personalization.data.ChangePasswordDataResult
import net.belteria.personalization.data.ChangeSecurityQuestionParameter
import net.belteria.personalization.data.ChangeUserNameData
import net.belteria.personalization.data.ChangeUserNameResult
import net.belteria.personalization.data.CreateSessionData
import net.belteria.personalization.data.CreateSessionResult
import net.belteria.personalization.data.DeleteUserProfileResponse
import net.belteria.personalization.data.IdVerificationSessionInfo
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.TokenResultParameters
import net.belteria.personalization.data.UserProfile
import net.belteria.personalization.data.UserStatus
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData
import net.belteria.personalization.util.ErrorException

/**
 * The personalization backend's calls: OAuth2 tokens at the token URL, the profile, customer and
 * id-verification calls under MainRequestParameters.baseUrl, the registry calls under
 * createProfileUrl (or baseUrl). A failure carries the server's error (code = HTTP status) or, when
 * no answer came, code -1.
 */
object HTTP {

    object OAuth2 {
        object AccessToken {
            /**
             * Sent as a JSON body to the token URL; the SerialName annotations give the OAuth2
             * snake_case keys, e.g. identifier goes out as client_id.
             */
            @Serializable
            class Payload(
                @SerialName("grant_type") val grantType: String,
                @SerialName("client_id") val identifier: String,
                @SerialName("client_secret") val secret: String,
                @SerialName("redirect_uri") val redirectUrl: String,
                val code: String,
                val provider: String?,
                @SerialName("code_verifier") val codeVerifier: String?,
            )

            /**
             * The path is empty, so the request goes to tokenUrl itself minus any trailing
             * slashes, and no bearer token is sent because the caller has none yet.
             */
            suspend fun get(payload: Payload, tokenUrl: String): Result<TokenResultParameters> =
                post(tokenUrl, "", null, "HTTP.OAuth2.AccessToken", payload, Payload.serializer(), TokenAnswer.serializer())
                    .map { it.toTokenResultParameters() }
        }

        object RefreshToken {
            /**
             * EncodeDefault writes grant_type into the body even though it keeps its default,
             * which an encoder that skips defaults would otherwise drop.
             */
            @OptIn(ExperimentalSerializationApi::class)
            @Serializable
            class Payload(
                @SerialName("client_id") val clientId: String,
                @SerialName("client_secret") val secret: String,
                @SerialName("refresh_token") val refreshToken: String,
                @EncodeDefault @SerialName("grant_type") val grantType: String = "refresh_token",
            )

            /**
             * Uses the same transport as the access-token call; only the payload differs, carrying
             * the refresh token instead of an authorization code.
             */
            suspend fun refresh(payload: Payload, tokenUrl: String): Result<TokenResultParameters> =
                post(tokenUrl, "", null, "HTTP.OAuth2.RefreshToken", payload, Payload.serializer(), TokenAnswer.serializer())
                    .map { it.toTokenResultParameters() }
        }

        /** The token endpoint's answer; the validity is counted from the time it arrives. */
        @Serializable
        internal class TokenAnswer(
            @SerialName("access_token") val accessToken: String,
            @SerialName("id_token") val idToken: String? = null,
            @SerialName("refresh_token") val refreshToken: String? = null,
            @SerialName("expires_in") val expiresIn: Long,
        ) {
            /**
             * The access token becomes TokenResultParameters.token; expiry is the current clock in
             * seconds plus expires_in, e.g. a clock of 1000 and expires_in 3600 give 4600.
             */
            fun toTokenResultParameters() =
                TokenResultParameters(accessToken, idToken, refreshToken, DateTime().secondsSince1970 + expiresIn)
        }
    }

    object Profile {
        /**
         * Decodes the answer with UserProfile's serializer, so fields the server leaves out stay
         * null.
         */
        suspend fun getUserProfile(parameters: MainRequestParameters, token: String): Result<UserProfile> =
            get(parameters.baseUrl, "/profile", token, "HTTP.Profile.getUserProfile", UserProfile.serializer())

        /**
         * DELETE carries a body here: the name and password are wrapped in Credentials and sent
         * with the request.
         */
        suspend fun deleteUserProfile(
            parameters: MainRequestParameters, token: String, name: String, password: String
        ): Result<DeleteUserProfileResponse> =
            delete(parameters.baseUrl, "/profile", token, "HTTP.Profile.deleteUserProfile",
                Credentials(name, password), Credentials.serializer(), DeleteUserProfileResponse.serializer())

        /**
         * PATCHes the given UserProfile to the profile's id path; the answer body is decoded as
         * Unit.
         */
        suspend fun changeUserProfile(
            parameters: MainRequestParameters, token: String, id: String, userProfile: UserProfile
        ): Result<Unit> =
            patch(parameters.baseUrl, "/profile/$id", token, "HTTP.Profile.changeUserProfile",
                userProfile, UserProfile.serializer(), Unit.serializer())

        suspend fun changePassword(
            parameters: MainRequestParameters, token: String, data: ChangePasswordData
        ): Result<ChangePasswordDataResult> =
            post(parameters.baseUrl, "/profile/password", token, "HTTP.Profile.changePassword",
                data, ChangePasswordData.serializer(), ChangePasswordDataResult.serializer())

        suspend fun changeUserName(
            parameters: MainRequestParameters, token: String, data: ChangeUserNameData
        ): Result<ChangeUserNameResult> =
            post(parameters.baseUrl, "/profile/username", token, "HTTP.Profile.changeUserName",
                data, ChangeUserNameData.serializer(), ChangeUserNameResult.serializer())

        /**
         * The id in the path is the user property id, the same value UserProfile.id holds.
         */
        suspend fun changeSecurityQuestion(
            parameters: MainRequestParameters, token: String, userPropertyId: String,
            parameter: ChangeSecurityQuestionParameter
        ): Result<Unit> =
            patch(parameters.baseUrl, "/profile/$userPropertyId/securityquestion", token,
                "HTTP.Profile.changeSecurityQuestion", parameter, ChangeSecurityQuestionParameter.serializer(),
                Unit.serializer())

        suspend fun getUserStatus(parameters: MainRequestParameters, token: String): Result<UserStatus> =
            get(parameters.baseUrl, "/profile/status", token, "HTTP.Profile.getUserStatus", UserStatus.serializer())

        /**
         * Takes the user property id first, unlike the other profile calls, which take parameters
         * first.
         */
        suspend fun canDeleteUserProfile(
            userPropertyId: String, parameters: MainRequestParameters, token: String
        ): Result<CanDeleteUserProfileResult> =
            get(parameters.baseUrl, "/profile/$userPropertyId/candelete", token, "HTTP.Profile.canDeleteUserProfile",
                CanDeleteUserProfileResult.serializer())

        /** Creates the profile in the registry; answers its id. */
        suspend fun createUserProfile(url: String, token: String, data: CreateProfileRequestData): Result<Long> =
            post(url, "/registry/profile", token, "HTTP.Profile.createUserProfile",
                data, CreateProfileRequestData.serializer(), Long.serializer())

        /** Has the registry take the account's data into the profile again; answers its id. */
        suspend fun refreshProfile(url: String, token: String): Result<Long> =
            post(url, "/registry/profile/refresh", token, "HTTP.Profile.refreshProfile",
                null, Unit.serializer(), Long.serializer())
    }

    object Customer {
        suspend fun deactivate(
            parameters: MainRequestParameters, token: String, data: DeactivationData
        ): Result<DeactivationResult> =
            post(parameters.baseUrl, "/customer/deactivate", token, "HTTP.Customer.deactivate",
                data, DeactivationData.serializer(), DeactivationResult.serializer())

        /**
         * The consent value goes out as is, and the server's stored value comes back in
         * MarketingResult.
         */
        suspend fun confirmMarketing(
            parameters: MainRequestParameters, token: String, data: MarketingData
        ): Result<MarketingResult> =
            post(parameters.baseUrl, "/customer/marketing", token, "HTTP.Customer.confirmMarketing",
                data, MarketingData.serializer(), MarketingResult.serializer())
    }

    object IdVerification {
        /**
         * The session id comes back as a Long, while the other session calls take it as a String
         * path segment.
         */
        suspend fun createSession(
            parameters: MainRequestParameters, token: String, data: CreateSessionData
        ): Result<CreateSessionResult> =
            post(parameters.baseUrl, "/idverification/sessions", token, "HTTP.IdVerification.createSession",
                data, CreateSessionData.serializer(), CreateSessionResult.serializer())

        suspend fun getSessionInfo(
            parameters: MainRequestParameters, token: String, id: String
        ): Result<IdVerificationSessionInfo> =
            get(parameters.baseUrl, "/idverification/sessions/$id", token, "HTTP.IdVerification.getSessionInfo",
                IdVerificationSessionInfo.serializer())

        /**
         * No body in either direction: a null payload and Unit serializers on both sides.
         */
        suspend fun deleteSessionInfo(parameters: MainRequestParameters, token: String, id: String): Result<Unit> =
            delete(parameters.baseUrl, "/idverification/sessions/$id", token, "HTTP.IdVerification.deleteSessionInfo",
                null, Unit.serializer(), Unit.serializer())

        /**
         * Same path as createSession but a GET, decoded as a JSON array of session infos.
         */
        suspend fun getSessionInfos(
            parameters: MainRequestParameters, token: String
        ): Result<List<IdVerificationSessionInfo>> =
            get(parameters.baseUrl, "/idverification/sessions", token, "HTTP.IdVerification.getSessionInfos",
                ListSerializer(IdVerificationSessionInfo.serializer()))
    }

    /** The account's name and password, confirming a deletion. */
    @Serializable
    internal class Credentials(val name: String, val password: String)

    /**
     * Maps the shared result type onto Kotlin's Result; a failure keeps the backend error inside
     * ErrorException, so callers can read it back from the exception.
     */
    private fun <R> BelteriaHttpResult<R>.toResult(): Result<R> = when (this) {
        is BelteriaHttpResult.Success -> Result.success(value)
        is BelteriaHttpResult.Failure -> Result.failure(ErrorException(error))
    }

    /**
     * Strips every trailing slash from the base and appends the path, which starts with one, e.g.
     * base "api//" and path "/profile" give "api/profile"; an empty path leaves the base alone
     * except for the stripping.
     */
    private fun url(base: String, path: String) = base.trimEnd('/') + path

    /**
     * Every GET needs a token; the anonymous subclass only supplies the path, log tag and response
     * serializer, and the base class does the work.
     */
    private suspend fun <R> get(
        base: String, path: String, token: String, tag: String, responseSerializer: KSerializer<R>
    ): Result<R> {
        val request = object : GetHttpRequest<R>() {
            // On the right side the local parameter wins over the member of the same name, so each
            // override takes the function's argument.
            override val path = path
            override val logTag = tag
            override val responseSerializer = responseSerializer
        }
        // The second run argument is null in every helper here; the auth wraps the bearer token.
        return request.run(url(base, path), null, BelteriaAuth(token)).toResult()
    }

    /**
     * Unlike the other helpers, the token is optional here: with null no BelteriaAuth is attached,
     * which is how the token endpoints run; the payload may be null for posts without a body, such
     * as refreshProfile.
     */
    private suspend fun <P, R> post(
        base: String, path: String, token: String?, tag: String,
        payload: P?, payloadSerializer: KSerializer<P>, responseSerializer: KSerializer<R>
    ): Result<R> {
        val request = object : JsonPostHttpRequest<P, R>(payload) {
            override val path = path
            override val logTag = tag
            override val payloadSerializer = payloadSerializer
            override val responseSerializer = responseSerializer
        }
        return request.run(url(base, path), null, token?.let { BelteriaAuth(it) }).toResult()
    }

    /**
     * The payload is required, since both PATCH calls always send a body.
     */
    private suspend fun <P, R> patch(
        base: String, path: String, token: String, tag: String,
        payload: P, payloadSerializer: KSerializer<P>, responseSerializer: KSerializer<R>
    ): Result<R> {
        val request = object : JsonPatchHttpRequest<P, R>(payload) {
            override val path = path
            override val logTag = tag
            override val payloadSerializer = payloadSerializer
            override val responseSerializer = responseSerializer
        }
        return request.run(url(base, path), null, BelteriaAuth(token)).toResult()
    }

    /**
     * Like post, the payload may be null, as deleteSessionInfo uses.
     */
    private suspend fun <P, R> delete(
        base: String, path: String, token: String, tag: String,
        payload: P?, payloadSerializer: KSerializer<P>, responseSerializer: KSerializer<R>
    ): Result<R> {
        // JsonDeleteHttpRequest takes no type arguments, so the serializers are supplied through
        // getter overrides rather than typed properties.
        val request = object : JsonDeleteHttpRequest(payload) {
            override val path = path
            override val logTag = tag
            override fun getPayloadSerializer() = payloadSerializer
            override fun getResponseSerializer() = responseSerializer
        }
        // The result of run is typed without R, so it is cast back; because of erasure the cast
        // itself checks nothing, and a wrong type would only fail where the value is used.
        @Suppress("UNCHECKED_CAST")
        return (request.run(url(base, path), null, BelteriaAuth(token)) as BelteriaHttpResult<R>).toResult()
    }
}
