/*
 * Declares the public contract of the personalization library. It covers reading and updating the
 * user profile, login and token refresh, account changes, identity verification sessions,
 * marketing confirmation and customer deactivation. Almost every operation is a suspend function
 * that returns a LibResult, so callers run it from a coroutine and branch on the result. Five
 * members are plain functions: getLoginStatus, logout, the two main request parameter accessors
 * and clearCache. Of these, clearCache is the only member with a body. Login and getLoginStatus
 * return a Triple and a Pair instead of a LibResult.
 */
package net.belteria.personalization.interfaces

import net.belteria.common.error.BelteriaError
import net.belteria.personalization.data.CanDeleteUserProfileResult
import net.belteria.personalization.data.ChangePasswordData
import net.belteria.personalization.data.ChangePasswordDataResult
import net.belteria.personalization.data.ChangeSecurityQuestionParameter
import net.belteria.personalization.data.ChangeUserNameData
import net.belteria.personalization.data.ChangeUserNameResult
import net.belteria.personalization.data.CreateSessionResult
import net.belteria.personalization.data.DeleteUserProfileResponse
import net.belteria.personalization.data.IdVerificationSessionInfo
import net.belteria.personalization.data.LibResult
import net.belteria.personalization.data.LoginParameters
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.UserProfile
import net.belteria.personalization.data.UserStatus
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.util.Cache

interface PersonalizationManager {


    suspend fun requestUserProfile(): LibResult<UserProfile>
    suspend fun updateUserProfile(id: String, userProfile: UserProfile): LibResult<Unit>
    suspend fun refreshProfile(): LibResult<Long>
    suspend fun postCreateProfile(
        provider: String,
        idToken: String,
    ): LibResult<Long>

    suspend fun refreshToken(): LibResult<LoginParameters>
    /**
     * Unlike the other calls, login reports its outcome as a triple of optional login parameters,
     * an integer and an optional error. Callers may omit codeVerifier.
     */
    suspend fun login(code: String,codeVerifier:String = ""): Triple<LoginParameters?, Int, BelteriaError?>
    suspend fun requestUserStatus(): LibResult<UserStatus>
    /**
     * Synchronous; pairs an integer status with the current login parameters, which may be null.
     */
    fun getLoginStatus(): Pair<Int, LoginParameters?>
    fun logout()
    suspend fun changeUserName(changeUserNameData: ChangeUserNameData): LibResult<ChangeUserNameResult>
    suspend fun changePassword(changePasswordData: ChangePasswordData): LibResult<ChangePasswordDataResult>
    suspend fun canDeleteUserProfile(): LibResult<CanDeleteUserProfileResult>

    suspend fun changeSecurityQuestion(
        userPropertyId: String,
        changeSecurityQuestionParameter: ChangeSecurityQuestionParameter,
    ): LibResult<Unit>

    suspend fun createIdVerificationSession(documentType: Int): LibResult<CreateSessionResult>

    suspend fun getIdVerificationSessionInfo(sessionId: Long):
            LibResult<IdVerificationSessionInfo>

    suspend fun deleteUserProfile(
        name: String,
        password: String,
    ): LibResult<DeleteUserProfileResponse>

    /**
     * Unlike the setter, the getter wraps its value in a LibResult, so reading the parameters can
     * report a failure.
     */
    fun getMainRequestParameters(): LibResult<MainRequestParameters>
    fun setMainRequestParameters(parameter: MainRequestParameters)

    /**
     * Every implementer inherits this default body unless it overrides it. It clears the Cache
     * object directly, not any state held by the implementing instance.
     */
    fun clearCache() {
        Cache.clear()
    }

    suspend fun getIdVerificationSessionInfos(): LibResult<List<IdVerificationSessionInfo>>

    suspend fun deleteIdVerificationSessionInfo(sessionId: Long): LibResult<Unit>

    suspend fun postConfirmMarketing(marketingData: MarketingData): LibResult<MarketingResult>

    suspend fun postCustomerDeactivate(deactivationData: DeactivationData): LibResult<DeactivationResult>
}
