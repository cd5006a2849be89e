/*
 * Holds one purchase record and its nested lines as a serializable data shape, with timestamps
 * kept as plain strings.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * On decoding, id, supplierId, branchId, status and purchasedAt are required; missing optional
 * fields become null, and missing lines become an empty list.
 */
@Serializable
data class PurchaseDto(
    val id: String,
    val supplierId: String,
    val branchId: String,
    val userId: String? = null,
    val status: String,
    val purchasedAt: String,
    val total: Long? = null,
    val note: String? = null,
    val voidedAt: String? = null,
    val voidReason: String? = null,
    val lines: List<PurchaseLineDto> = emptyList()
)
