/*
 * Serializable wrapper that holds the list of CustomerDto entries under the customers key.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomersResponse(val customers: List<CustomerDto>)
