package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Every field but lines has a default, so only a missing lines fails decoding.
 */
@Serializable
data class PreorderRequest(
    val branchId: String? = null,
    // Existing pickup customer.
    val customerId: String? = null,
    // New pickup customer.
    val customer: NewCustomerInput? = null,
    val pickupDate: String? = null,
    val note: String? = null,
    val lines: List<SaleLineInput>,
    // Optional upfront deposit; omitted (null) when nothing is paid up front.
    val deposit: PaymentInput? = null,
)
