/*
 * A serializable sale payload holding clientSaleId, lines and payments, plus optional branch,
 * customer, sale time and note.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * The null-defaulted fields may be left out of decoded input, but clientSaleId, lines and payments
 * must be present.
 */
@Serializable
data class SaleRequest(
    val clientSaleId: String,
    val branchId: String? = null,
    val customerId: String? = null,
    val soldAt: String? = null,
    val note: String? = null,
    val lines: List<SaleLineInput>,
    val payments: List<PaymentInput>,
)
