/*
 * Abstract seam for the registry's profile creation call, which takes an access token, the request
 * data and the main request parameters. Its Result carries a Long on success.
 */
package net.belteria.personalization.provider.network

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData

abstract class RegistryNetworkProvider {

    abstract suspend fun postCreateProfile(
        accessToken : String,
        postCreateProfileRequestData : CreateProfileRequestData,
        mainRequestParameters: MainRequestParameters
        ) : Result<Long>
}
