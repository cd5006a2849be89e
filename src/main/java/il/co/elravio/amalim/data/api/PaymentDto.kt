/*
 * Serializable payment record; when decoded, a missing kind becomes "payment", and a missing note,
 * receivedAt or preorderId becomes null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentDto(
    val id: String,
    val method: String,
    val amount: Long,
    val kind: String = "payment",
    val note: String? = null,
    val receivedAt: String? = null,
    val preorderId: String? = null,
)
