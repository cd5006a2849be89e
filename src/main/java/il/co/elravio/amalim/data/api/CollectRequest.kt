/*
 * Serializable collect request: payments are required, while lines and note default to null when
 * absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CollectRequest(
    val clientSaleId: String,
    val lines: List<SaleLineInput>? = null,
    val payments: List<PaymentInput>,
    val note: String? = null,
)
