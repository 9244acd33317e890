/*
 * Declares profile creation as a single suspending call that returns a Result<Long>. It also
 * exposes the concrete registry network provider that DefaultRegistryRepository forwards to.
 */
package net.belteria.personalization.repository

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.registry.create_profile.request.CreateProfileRequestData
import net.belteria.personalization.provider.network.DefaultRegistryNetworkProvider

interface RegistryRepository {

    val registryNetworkProvider: DefaultRegistryNetworkProvider

    suspend fun postCreateProfile(
        accessToken: String,
        createProfileRequestData: CreateProfileRequestData,
        mainRequestParameters: MainRequestParameters
    ): Result<Long>
}
