/*
 * Acts as the PersonalizationManager front end: each call checks local preconditions and then
 * hands the work to a login, token, profile, customer, registry or HTTP helper. A
 * MainRequestParameters value set through setMainRequestParameters is held only in memory and
 * passed to nearly every downstream call, so it must be set before login, refresh or any profile
 * request can do more than return an error. No access token is kept here; each call reads the
 * stored login parameters from PersistentManager again. Most suspend methods run inside catchAll
 * and turn the helper's Result into a LibResult, taking a failure's error from its ErrorException.
 */
package net.belteria.personalization.implementations

import net.belteria.common.error.BelteriaError
import net.belteria.common.logger.Logging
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
import net.belteria.personalization.data.LibResult
import net.belteria.personalization.data.LoginParameters
import net.belteria.personalization.data.LoginType
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.PersonalizationError
import net.belteria.personalization.data.UserProfile
import net.belteria.personalization.data.UserStatus
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData
import net.belteria.personalization.http.HTTP
import net.belteria.personalization.interfaces.PersonalizationManager
import net.belteria.personalization.repository.CustomerRepository
import net.belteria.personalization.repository.RegistryRepository
import net.belteria.personalization.util.Cache
import net.belteria.personalization.util.ErrorException
import net.belteria.personalization.util.LoginManager
import net.belteria.personalization.util.PersistentManager
import net.belteria.personalization.util.TokenRefreshmentManager
import net.belteria.personalization.util.UserProfileManager

/**
 * The six collaborators are injected and used only through calls. The only mutable state is
 * mainRequestParameter, a plain in-memory var that logout leaves untouched, so it is lost with the
 * instance and must be set again after the instance is recreated.
 */
class PersonalizationManagerImpl(
    private val loginManager: LoginManager,
    private val persistentManager: PersistentManager,
    private val refreshmentManager: TokenRefreshmentManager,
    private val userProfileManager: UserProfileManager,
    private val customerRepository: CustomerRepository,
    private val registryRepository: RegistryRepository,
): PersonalizationManager {

    /**
     * Null until setMainRequestParameters runs, and every method checks it. While it is null they
     * return noTokenRequestParameters, except getLoginStatus, which returns status 2, and
     * getMainRequestParameters, which returns unknown. Each method copies it into a local first so
     * the smart cast to non-null holds for the rest of that call.
     */
    private var mainRequestParameter: MainRequestParameters? = null
    private val logger = Logging.logger("PersonalizationLib")

    /**
     * Runs block and turns any thrown Throwable into a LibResult holding
     * PersonalizationError.unknown(), after logging it twice: once with the stack trace and once
     * with only the message. Because the function is inline, callers can leave early with
     * return@catchAll and a specific error. It also covers the `error as ErrorException` casts in
     * the callers: a failure that is not an ErrorException throws ClassCastException inside block
     * and ends up as the unknown error.
     */
    private inline fun <R> catchAll(block: () -> LibResult<R>): LibResult<R> {
        return try {
            block()
        } catch (throwable: Throwable) {
            logger.error(throwable) { "PersonalizationManager.control.catchAll" }
            logger.error { "PersonalizationManager.control.catchAll: ${throwable.message}" }
            LibResult(error = PersonalizationError.unknown())
        }
    }

    /**
     * Replaces any earlier value without validation. Calls already in progress keep the value they
     * copied into their own local.
     */
    override fun setMainRequestParameters(parameter: MainRequestParameters) {
        this.mainRequestParameter = parameter
    }

    /**
     * Not wrapped in catchAll, so an exception from loginManager.login reaches the caller
     * unchanged. Without main parameters it returns no login data, LoginType.NewLogin and
     * noTokenRequestParameters, and never calls LoginManager.
     */
    override suspend fun login(code: String, codeVerifier: String): Triple<LoginParameters?, Int, BelteriaError?> {
        val mainParameters = this.mainRequestParameter
        if (mainParameters == null) {
            logger.error("PersonalizationManager") { "control: login: no tokenRequestParameter set" }
            return Triple(null, LoginType.NewLogin, PersonalizationError.noTokenRequestParameters())
        }

        return loginManager.login(code, codeVerifier, mainParameters)
    }

    /**
     * Returns a status code together with the stored login. The code is 2 when no main parameters
     * are set, when nothing is stored, or when the stored clientId differs from
     * mainParameters.client. Otherwise it is 1 while the token's validity time lies in the future
     * and 3 once it does not.
     */
    override fun getLoginStatus(): Pair<Int, LoginParameters?> {
        val mainParameters = this.mainRequestParameter
        if (mainParameters == null) {
            logger.error("PersonalizationManager") { "control: getLoginStatus: no tokenRequestParameter set" }
            return Pair(2, null)
        }

        val loginParameter = persistentManager.getLoginParameters()

        return if (loginParameter != null && loginParameter.clientId == mainParameters.client) {
            // The comparison is strict: with validToInSecondsSince1970 = 1000, a current time of
            // 999 gives status 1, while 1000 already gives 3.
            val status = if (loginParameter.tokenResultParameters.validToInSecondsSince1970 >  DateTime().secondsSince1970) 1 else 3
            Pair(status, loginParameter)
        } else {
            // When the stored clientId does not match, the stored parameters are still returned
            // beside 2. The branch without main parameters returns null instead.
            Pair(2, loginParameter)
        }
    }

    /**
     * Checks, in order, the main parameters, the stored login and its refresh token, and stops at
     * the first one missing. A missing login and a missing refresh token both report
     * noRefreshTokenFound. This method writes nothing to storage itself; the new parameters come
     * back only as the result of TokenRefreshmentManager.
     */
    override suspend fun refreshToken(): LibResult<LoginParameters> {
        return catchAll {
            val mainParameters = this.mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            val loginParameters = this.persistentManager.getLoginParameters()
            if (loginParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noRefreshTokenFound())
            }

            val refreshToken = loginParameters.tokenResultParameters.refreshToken
            if (refreshToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noRefreshTokenFound())
            }

            // The fold maps success to LibResult data and failure to the error inside the
            // ErrorException. The same mapping recurs in every delegating method below.
            refreshmentManager.requestRefreshedLoginParameters(refreshToken, mainParameters).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Clears the in-memory Cache before the persisted login. Afterwards getMainAccessToken returns
     * null, so authenticated calls fail with noAccessTokenAvailable. mainRequestParameter
     * survives, so login can follow without a new setMainRequestParameters call.
     */
    override fun logout() {
        Cache.clear()
        persistentManager.clear()
    }

    /**
     * Reports PersonalizationError.unknown rather than noTokenRequestParameters when nothing has
     * been set, and runs outside catchAll because nothing here can throw.
     */
    override fun getMainRequestParameters(): LibResult<MainRequestParameters> {
        val mainRequestParameter = this.mainRequestParameter
        return if (mainRequestParameter != null)
            LibResult(data = mainRequestParameter)
        else
            LibResult(error = PersonalizationError.unknown())
    }

    /**
     * Checks the access token before the main parameters, so when both are missing the caller sees
     * noAccessTokenAvailable. Every authenticated method below uses the same order.
     */
    override suspend fun requestUserProfile(): LibResult<UserProfile> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val parameter = mainRequestParameter
            if (parameter == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.startUserProfileRequest(authToken, parameter).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Shares requestUserProfile's guards. Only the UserProfileManager call and the result type
     * differ.
     */
    override suspend fun requestUserStatus(): LibResult<UserStatus> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val parameter = mainRequestParameter
            if (parameter == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.startUserStatusRequest(authToken, parameter).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * name and password go to UserProfileManager unchanged, next to the stored access token.
     * Nothing here checks that they are non-empty.
     */
    override suspend fun deleteUserProfile(name: String, password: String): LibResult<DeleteUserProfileResponse> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val parameter = mainRequestParameter
            if (parameter == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.startDeleteUserProfileRequest(
                name,
                password,
                authToken,
                parameter
            ).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Only queries; it does not call deleteUserProfile, and nothing in this class links the result
     * of one to the other.
     */
    override suspend fun canDeleteUserProfile(): LibResult<CanDeleteUserProfileResult> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val parameter = mainRequestParameter
            if (parameter == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.canDeleteUserProfile(authToken, parameter).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Reads the stored login on every call instead of caching it, so a token saved by login or
     * refreshToken is used at once. Expiry is not checked here; only getLoginStatus compares the
     * validity time.
     */
    private fun getMainAccessToken(): String? {
        return persistentManager.getLoginParameters()?.tokenResultParameters?.token
    }

    /**
     * Reads idToken from the same stored token result as getMainAccessToken and returns null when
     * no login is stored.
     */
    private fun getMainIdToken(): String? {
        return persistentManager.getLoginParameters()?.tokenResultParameters?.idToken
    }

    /**
     * id is passed separately from userProfile, and neither is inspected here. On success the data
     * is Unit.
     */
    override suspend fun updateUserProfile(id: String, userProfile: UserProfile): LibResult<Unit> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val parameters = mainRequestParameter
            if (parameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.updateUserProfile(authToken, id, userProfile, parameters).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Only the access token comes from storage. The password details travel inside
     * changePasswordData without being read or changed here.
     */
    override suspend fun changePassword(changePasswordData: ChangePasswordData): LibResult<ChangePasswordDataResult> {
        return catchAll {
            val externalToken = getMainAccessToken()
            if (externalToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.changePassword(
                externalToken,
                changePasswordData,
                mainParameters
            ).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * changeUserNameData goes through untouched with the stored access token. Any mismatch with
     * the current name is reported through the ErrorException mapping, not by checks in this
     * method.
     */
    override suspend fun changeUserName(changeUserNameData: ChangeUserNameData): LibResult<ChangeUserNameResult> {
        return catchAll {
            val externalToken = getMainAccessToken()
            if (externalToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.changeUserName(
                externalToken,
                changeUserNameData,
                mainParameters
            ).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * userPropertyId and the new question parameter go to UserProfileManager unmodified. On
     * success the data is Unit.
     */
    override suspend fun changeSecurityQuestion(
        userPropertyId: String,
        changeSecurityQuestionParameter: ChangeSecurityQuestionParameter
    ): LibResult<Unit> {
        return catchAll {
            val externalToken = getMainAccessToken()
            if (externalToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            userProfileManager.changeSecurityQuestion(
                externalToken,
                userPropertyId,
                changeSecurityQuestionParameter,
                mainParameters
            ).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Goes to CustomerRepository rather than UserProfileManager but keeps the same token and
     * parameter guards and the same failure mapping.
     */
    override suspend fun postCustomerDeactivate(deactivationData: DeactivationData): LibResult<DeactivationResult> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            customerRepository.postCustomerDeactivate(authToken, deactivationData, mainParameters).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Checks the stored access token first and the main parameters after it. The given idToken and
     * provider are packed into CreateProfileRequestData, and the access token is passed to
     * RegistryRepository as a separate argument. On success the result is a Long.
     */
    override suspend fun postCreateProfile(provider: String, idToken: String): LibResult<Long> {
        return catchAll {
            val externalToken = getMainAccessToken()
            if (externalToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val token = idToken ?: getMainIdToken()
            if (token == null) {
                return@catchAll LibResult(error = PersonalizationError.noIdTokenFound())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            val requestData = CreateProfileRequestData(token, provider)
            registryRepository.postCreateProfile(externalToken, requestData, mainParameters).fold(
                onSuccess = { result -> LibResult(data = result)},
                onFailure = { error -> LibResult(error = (error as ErrorException).error)},
            )
        }
    }

    /**
     * Sends marketingData through CustomerRepository with the same guard order as
     * postCustomerDeactivate.
     */
    override suspend fun postConfirmMarketing(marketingData: MarketingData): LibResult<MarketingResult> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            customerRepository.postCustomerConfirmMarketing(authToken, marketingData, mainParameters).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Calls HTTP.Profile directly instead of going through a repository or manager, and returns
     * the Long the call yields on success.
     */
    override suspend fun refreshProfile(): LibResult<Long> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }
            // Falls back to baseUrl when createProfileUrl is null. For example, with
            // createProfileUrl = null and baseUrl = B the refresh goes to B, and with both set it
            // goes to createProfileUrl.
            val url = mainParameters.createProfileUrl ?: mainParameters.baseUrl

            HTTP.Profile.refreshProfile(url, authToken).fold(
                onSuccess = { result -> LibResult(data = result) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }


    /**
     * documentType is wrapped in CreateSessionData without any range check here and sent with the
     * main parameters and access token through HTTP.IdVerification.
     */
    override suspend fun createIdVerificationSession(documentType: Int): LibResult<CreateSessionResult> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            val data = CreateSessionData(documentType)
            HTTP.IdVerification.createSession(mainParameters, authToken, data).fold(
                onSuccess = { LibResult(data = it) },
                onFailure = { LibResult(error = (it as ErrorException).error) }
            )
        }
    }

    override suspend fun getIdVerificationSessionInfo(sessionId: Long): LibResult<IdVerificationSessionInfo> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            // The Long id is sent as its decimal string: 42L becomes "42", and a negative id keeps
            // its minus sign.
            val sessionIdString = sessionId.toString()
            HTTP.IdVerification.getSessionInfo(mainParameters, authToken, sessionIdString).fold(
                onSuccess = { data -> LibResult(data = data) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Converts the session id the same way as getIdVerificationSessionInfo. On success the data is
     * Unit.
     */
    override suspend fun deleteIdVerificationSessionInfo(sessionId: Long): LibResult<Unit> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            val sessionIdString = sessionId.toString()
            HTTP.IdVerification.deleteSessionInfo(mainParameters, authToken, sessionIdString).fold(
                onSuccess = { data -> LibResult(data = data) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

    /**
     * Takes no paging or filter arguments and relies only on the stored token and main parameters.
     * A successful empty list comes back as data, not as an error.
     */
    override suspend fun getIdVerificationSessionInfos(): LibResult<List<IdVerificationSessionInfo>> {
        return catchAll {
            val authToken = getMainAccessToken()
            if (authToken == null) {
                return@catchAll LibResult(error = PersonalizationError.noAccessTokenAvailable())
            }
            val mainParameters = mainRequestParameter
            if (mainParameters == null) {
                return@catchAll LibResult(error = PersonalizationError.noTokenRequestParameters())
            }

            HTTP.IdVerification.getSessionInfos(mainParameters, authToken).fold(
                onSuccess = { data -> LibResult(data = data) },
                onFailure = { error -> LibResult(error = (error as ErrorException).error) }
            )
        }
    }

}
