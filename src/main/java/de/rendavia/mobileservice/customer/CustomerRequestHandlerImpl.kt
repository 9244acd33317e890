/*
 * Both calls go through the default client, so they carry the signed-in customer's auth to
 * /customer/data: GET reads, POST writes.
 */
package de.rendavia.mobileservice.customer

import de.rendavia.mobileservice.core.ClientProvider
import de.rendavia.mobileservice.core.MobileServiceResponse.ResponseResult
import de.rendavia.mobileservice.customer.dto.CustomerDataDto
import de.rendavia.mobileservice.customer.resource.CustomerDataResource
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody

internal class CustomerRequestHandlerImpl(private val client: ClientProvider) : CustomerRequestHandler {
    override suspend fun getCustomerData(): ResponseResult<CustomerDataDto> {
        val response = client.getClient().get(CustomerDataResource())
        // body() decodes as CustomerDataDto, the type taken from the declared return type.
        return ResponseResult(response.body(), response.status.value)
    }

    override suspend fun saveCustomerData(dto: CustomerDataDto): ResponseResult<CustomerDataDto> {
        // The server's reply is returned as the saved state, not the dto that was sent.
        val response = client.getClient().post(CustomerDataResource()) { setBody(dto) }
        return ResponseResult(response.body(), response.status.value)
    }
}
