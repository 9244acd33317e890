/*
 * Default customer provider that forwards both calls unchanged to the HTTP.Customer helpers. It
 * returns their Result as it is and adds no logic of its own.
 */
package net.belteria.personalization.provider.network

import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.http.HTTP

class DefaultCustomerNetworkProvider : CustomerNetworkProvider() {

    override suspend fun postCustomerDeactivate(
        accessToken: String,
        deactivateData: DeactivationData,
        mainRequestParameters: MainRequestParameters
    ): Result<DeactivationResult> {

        // HTTP.Customer takes the main request parameters first, so the arguments are reordered
        // relative to this method's signature.
        return HTTP.Customer.deactivate(mainRequestParameters, accessToken, deactivateData)

    }

    override suspend fun postCustomerConfirmMarketing(
        accessToken: String,
        marketingData: MarketingData,
        mainRequestParameters: MainRequestParameters
    ): Result<MarketingResult> {

        // Same reordering as in deactivation; the marketing data is passed through untouched.
        return HTTP.Customer.confirmMarketing(mainRequestParameters, accessToken, marketingData)
    }
}
