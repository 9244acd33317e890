/*
 * Declares the two customer operations, deactivation and marketing confirmation, as suspending
 * calls. Each takes a token, a request body and shared request parameters, and returns a Result.
 */
package net.belteria.personalization.repository

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.provider.network.DefaultCustomerNetworkProvider

interface CustomerRepository {

    /**
     * Typed as the concrete DefaultCustomerNetworkProvider rather than an abstraction, so every
     * implementation is tied to that class.
     */
    val customerNetworkProvider: DefaultCustomerNetworkProvider

    suspend fun postCustomerDeactivate(
        token: String,
        deactivationData: DeactivationData,
        mainRequestParameters: MainRequestParameters
    ): Result<DeactivationResult>

    suspend fun postCustomerConfirmMarketing(
        token: String,
        marketingData: MarketingData,
        mainRequestParameters: MainRequestParameters
    ): Result<MarketingResult>
}
