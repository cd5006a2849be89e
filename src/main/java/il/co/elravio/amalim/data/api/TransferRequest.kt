/*
 * Serializable transfer request needing a destination branch and quantity lines, while source
 * branch and note default to null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TransferRequest(
    val fromBranchId: String? = null,
    val toBranchId: String,
    val note: String? = null,
    val lines: List<QtyLineDto>,
)
