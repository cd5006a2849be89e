/*
 * Serializable request carrying a supplier id, purchase lines, and an optional branch, time and
 * note.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Only supplierId and lines lack defaults, so both must always be supplied.
 */
@Serializable
data class PurchaseRequest(
    val supplierId: String,
    val branchId: String? = null,
    val purchasedAt: String? = null,
    val note: String? = null,
    val lines: List<PurchaseLineInput>,
)
