/*
 * Abstract seam for two customer endpoints, deactivation and marketing confirmation. Each takes an
 * access token, a request body and the main request parameters, and returns a Kotlin Result.
 */
package net.belteria.personalization.provider.network

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult

abstract class CustomerNetworkProvider {

    /**
     * The Result wrapper lets implementations return a failure instead of a value.
     */
    abstract suspend fun postCustomerDeactivate(
       accessToken : String,
        deactivateData : DeactivationData,
        mainRequestParameters: MainRequestParameters
    ) : Result<DeactivationResult>

    abstract suspend fun postCustomerConfirmMarketing(
       accessToken : String,
        marketingData : MarketingData,
        mainRequestParameters: MainRequestParameters
    ) : Result<MarketingResult>
}
