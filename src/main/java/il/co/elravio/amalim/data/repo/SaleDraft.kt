/*
 * Holds one sale's inputs under a client-side sale id: branch, optional customer and note, line
 * items, payments and summary text.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.SaleLineInput

data class SaleDraft(
    val clientSaleId: String,
    val branchId: String,
    val customerId: String?,
    val lines: List<SaleLineInput>,
    val payments: List<PaymentInput>,
    val note: String?,
    val summary: String,
)
