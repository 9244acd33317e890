/*
 * Wraps the HTTP.Profile calls that read and change the user's profile, and keeps one cached
 * UserProfile under Cache.Keys.userProfile in step with them. Reads go through
 * startUserProfileRequest, which fills the cache when a fetch succeeds. The update, user-name and
 * security-question calls drop the cached entry only after the server call succeeds, so the next
 * read fetches again. Deletion drops it before sending, while password changes and status reads
 * leave the cache alone. canDeleteUserProfile first needs the profile's id, so it runs a profile
 * read before the deletion check.
 */
package net.belteria.personalization.util

import net.belteria.personalization.data.CanDeleteUserProfileResult
import net.belteria.personalization.data.ChangePasswordData
import net.belteria.personalization.data.ChangePasswordDataResult
import net.belteria.personalization.data.ChangeSecurityQuestionParameter
import net.belteria.personalization.data.ChangeUserNameData
import net.belteria.personalization.data.ChangeUserNameResult
import net.belteria.personalization.data.DeleteUserProfileResponse
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.PersonalizationError
import net.belteria.personalization.data.UserProfile
import net.belteria.personalization.data.UserStatus
import net.belteria.personalization.http.HTTP

class UserProfileManager {

    suspend fun startUserProfileRequest(
        token: String,
        mainRequestParameters: MainRequestParameters,
        forceReload: Boolean = false
    ): Result<UserProfile> {
        // Serve the cached profile unless a reload is forced
        val cacheObject = Cache[Cache.Keys.userProfile] as UserProfile?
        if(cacheObject != null && !forceReload){
            return Result.success(cacheObject)
        }

        // Reached when nothing is cached or forceReload is true; a failed request is returned
        // without touching the cache, so an older cached profile survives.
        val result = HTTP.Profile.getUserProfile(mainRequestParameters, token)
        if(result.isSuccess){
            val resultObject = result.getOrNull()
            // A successful call without a body clears the entry rather than caching null, so the
            // next call fetches again.
            if(resultObject == null){
                Cache.remove(Cache.Keys.userProfile)
            }else{
                Cache.put(Cache.Keys.userProfile, resultObject)
            }
        }
        return result
    }

    suspend fun startDeleteUserProfileRequest(
        name: String,
        password: String,
        token: String,
        mainRequestParameters: MainRequestParameters
    ) : Result<DeleteUserProfileResponse>{
        // Cleared before the request and whatever its outcome, so even a failed deletion forces
        // the next profile read to go to the server.
        Cache.remove(Cache.Keys.userProfile)
        return HTTP.Profile.deleteUserProfile(mainRequestParameters, token, name, password)
    }

    suspend fun updateUserProfile(token: String, id: String, userProfile:UserProfile, mainRequestParameters: MainRequestParameters): Result<Unit> {
        val result = HTTP.Profile.changeUserProfile(mainRequestParameters, token, id, userProfile)
        // Invalidate only on success; a failed change leaves the cached profile, which still
        // matches the server.
        if(result.isSuccess){
            Cache.remove(Cache.Keys.userProfile)
        }
        return result
    }

    suspend fun changePassword(token: String, changePasswordData: ChangePasswordData, mainRequestParameters: MainRequestParameters): Result<ChangePasswordDataResult> {
            return HTTP.Profile.changePassword(mainRequestParameters, token, changePasswordData)
    }

    suspend fun changeUserName(token: String, changeUserNameData : ChangeUserNameData, mainRequestParameters: MainRequestParameters): Result<ChangeUserNameResult> {
        val result = HTTP.Profile.changeUserName(mainRequestParameters, token, changeUserNameData)
        if(result.isSuccess){
            Cache.remove(Cache.Keys.userProfile)
        }

        return result
    }

    suspend fun changeSecurityQuestion(
        token: String,
        userPropertyId: String,
        changeSecurityQuestionParameter: ChangeSecurityQuestionParameter,
        mainRequestParameters: MainRequestParameters
    ): Result<Unit> {
        val result = HTTP.Profile.changeSecurityQuestion(
            mainRequestParameters,
            token,
            userPropertyId,
            changeSecurityQuestionParameter
        )

        if(result.isSuccess){
            Cache.remove(Cache.Keys.userProfile)
        }

        return result
    }

    suspend fun startUserStatusRequest(
        token: String,
        mainRequestParameters: MainRequestParameters
    ) : Result<UserStatus> {
        // Status is fetched on every call and never cached.
        return HTTP.Profile.getUserStatus(mainRequestParameters, token)
    }

    suspend fun canDeleteUserProfile(accessToken: String, mainRequestParameter: MainRequestParameters)
    : Result<CanDeleteUserProfileResult>{
        // forceReload stays false, so a cached profile, and its id, is reused without a request.
        val userProfile = startUserProfileRequest(accessToken, mainRequestParameter)
        // mapCatching turns a profile without an id into a failure carrying
        // ErrorException(PersonalizationError.unknown()).
        val userPropertyId = userProfile.mapCatching {
            it.id ?: throw ErrorException(PersonalizationError.unknown())
        }

        val throwable = userPropertyId.exceptionOrNull()
        // Either failure, from the fetch or from the missing id, is passed on unchanged and the
        // deletion check is never sent.
        return if(throwable == null){
            HTTP.Profile.canDeleteUserProfile(userPropertyId.getOrThrow(),
                mainRequestParameter, accessToken)
        }else{
            Result.failure(throwable)
        }
    }
}
