/*
 * Serializable stock row; absent branchId or reserved keys decode as null and zero.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StockRowDto(
    val branchId: String? = null,
    val productId: String,
    val qty: Int,
    val reserved: Int = 0,
)
