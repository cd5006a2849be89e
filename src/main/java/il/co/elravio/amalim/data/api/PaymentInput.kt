/*
 * Serializable payment data with method and amount; note may be left out and is then null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentInput(
    val method: String,
    val amount: Long,
    val note: String? = null,
)
