/*
 * Serializable transfer record between two branch ids; absent userId, note or lines decode as null
 * or an empty list.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TransferDto(
    val id: String,
    val fromBranchId: String,
    val toBranchId: String,
    val userId: String? = null,
    val note: String? = null,
    val createdAt: String,
    val lines: List<QtyLineDto> = emptyList()
)
