/*
 * Wraps one CustomerDto under a customer key for kotlinx serialization.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomerResponse(
    val customer: CustomerDto,
)
