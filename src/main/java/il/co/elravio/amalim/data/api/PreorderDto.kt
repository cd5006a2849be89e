/*
 * Holds one preorder for kotlinx.serialization, with its lines, payments, optional customer and
 * Long amounts.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, branchId, customerId, status and total; any other missing field falls back
 * to null, an empty list or 0.
 */
@Serializable
data class PreorderDto(
    val id: String,
    val branchId: String,
    val customerId: String,
    val userId: String? = null,
    val status: String,
    val total: Long,
    val pickupDate: String? = null,
    val note: String? = null,
    val saleId: String? = null,
    val collectedAt: String? = null,
    val cancelledAt: String? = null,
    val cancelReason: String? = null,
    val createdAt: String? = null,
    val lines: List<PreorderLineDto> = emptyList(),
    val payments: List<PaymentDto> = emptyList(),
    val customer: CustomerDto? = null,
    val depositTotal: Long = 0,
    val balance: Long = 0,
)
