/*
 * Serializable request body with a supplier id, amount and method; paidAt and note default to null
 * when omitted.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SupplierPaymentRequest(
    val supplierId: String,
    val amount: Long,
    val method: String,
    val paidAt: String? = null,
    val note: String? = null,
)
