/*
 * Creates a profile by tracing the request and passing the access token, profile data and request
 * parameters straight to the registry network provider. The provider's Result<Long> is returned
 * unchanged, and no state is kept beyond the provider and the logger.
 */
package net.belteria.personalization.repository

import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData
import net.belteria.personalization.provider.network.DefaultRegistryNetworkProvider

internal class DefaultRegistryRepository(override val registryNetworkProvider: DefaultRegistryNetworkProvider) :
    RegistryRepository {

    private val logger: Logger = Logging.logger("PersonalizationLib")

    override suspend fun postCreateProfile(
        accessToken: String,
        createProfileRequestData: CreateProfileRequestData,
        mainRequestParameters: MainRequestParameters
    ): Result<Long> {
        // The trace includes the profile data's string form, but the access token is left out.
        logger.trace(
            "DefaultRegistryRepository"
        ) { "postCreateProfile: data=$createProfileRequestData, mainRequestParameters=$mainRequestParameters" }
        return registryNetworkProvider.postCreateProfile(
            accessToken,
            createProfileRequestData,
            mainRequestParameters
        )
    }
}
