/*
 * Serializable sale line holding list, charged and total prices, plus an optional unit cost.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SaleLineDto(
    val id: String,
    val productId: String,
    val qty: Int,
    val listPrice: Long,
    val unitPrice: Long,
    val lineTotal: Long,
    val unitCost: Long? = null
)
