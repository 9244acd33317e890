/*
 * Implements the customer repository by writing one trace line per call and then forwarding the
 * arguments unchanged to the injected network provider. Neither method inspects or transforms the
 * Result it gets back, so success and failure handling is left to the provider and the caller.
 * Apart from the provider and the logger it holds no state, and the calls need no particular
 * order.
 */
package net.belteria.personalization.repository

import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.data.customer.deactivate.request.DeactivationData
import net.belteria.personalization.data.customer.deactivate.response.DeactivationResult
import net.belteria.personalization.data.customer.marketing.request.MarketingData
import net.belteria.personalization.data.customer.marketing.response.MarketingResult
import net.belteria.personalization.provider.network.DefaultCustomerNetworkProvider

internal class DefaultCustomerRepository(override val customerNetworkProvider: DefaultCustomerNetworkProvider) :
    CustomerRepository {

    /**
     * Uses the library-wide logger name, and the class name is passed as the tag of each trace
     * call.
     */
    private val logger: Logger = Logging.logger("PersonalizationLib")

    override suspend fun postCustomerDeactivate(
        token: String,
        deactivationData: DeactivationData,
        mainRequestParameters: MainRequestParameters
    ): Result<DeactivationResult> {
        // Only the request parameters go into the message; the token and the request body are kept
        // out of the trace.
        logger.trace(
            "DefaultCustomerRepository"
        ) { "postCustomerDeactivate: mainRequestParameters=$mainRequestParameters" }
        return customerNetworkProvider.postCustomerDeactivate(
            token,
            deactivationData, mainRequestParameters
        )
    }


    override suspend fun postCustomerConfirmMarketing(
        token: String,
        marketingData: MarketingData,
        mainRequestParameters: MainRequestParameters
    ): Result<MarketingResult> {
        logger.trace(
            "DefaultCustomerRepository"
        ) { "postCustomerConfirmMarketing: mainRequestParameters=$mainRequestParameters" }
        return customerNetworkProvider.postCustomerConfirmMarketing(
            token,
            marketingData,
            mainRequestParameters
        )
    }
}
