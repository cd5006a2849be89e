/*
 * Serializable record of one quantity change, holding the delta and the resulting quantity.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Null-defaulted fields may be absent when decoding; the others are required.
 */
@Serializable
data class MovementDto(
    val id: String,
    val branchId: String,
    val productId: String,
    val qtyDelta: Int,
    val qtyAfter: Int,
    val type: String,
    val refId: String? = null,
    val reason: String? = null,
    val note: String? = null,
    val userId: String? = null,
    val createdAt: String,
)
