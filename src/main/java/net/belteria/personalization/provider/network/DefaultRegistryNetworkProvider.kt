/*
 * Default registry provider that sends profile creation requests through HTTP.Profile.
 */
package net.belteria.personalization.provider.network

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData
import net.belteria.personalization.http.HTTP

class DefaultRegistryNetworkProvider : RegistryNetworkProvider() {

    override suspend fun postCreateProfile(
        accessToken: String,
        postCreateProfileRequestData: CreateProfileRequestData,
        mainRequestParameters: MainRequestParameters,
    ): Result<Long> {
        // Only a URL is passed on: createProfileUrl when it is set, otherwise baseUrl from the
        // same parameters.
        return HTTP.Profile.createUserProfile(mainRequestParameters.createProfileUrl ?: mainRequestParameters.baseUrl,
            accessToken, postCreateProfileRequestData)
    }
}
