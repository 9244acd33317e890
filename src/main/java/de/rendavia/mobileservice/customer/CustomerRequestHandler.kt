/*
 * getCustomerData reads the stored data; saveCustomerData sends new data and returns the data the
 * server answers with.
 */
package de.rendavia.mobileservice.customer

import de.rendavia.mobileservice.core.MobileServiceResponse
import de.rendavia.mobileservice.customer.dto.CustomerDataDto

/**
 * The signed-in customer's data at the mobile service.
 */
interface CustomerRequestHandler {
    suspend fun getCustomerData(): MobileServiceResponse.ResponseResult<CustomerDataDto>

    suspend fun saveCustomerData(dto: CustomerDataDto): MobileServiceResponse.ResponseResult<CustomerDataDto>
}
