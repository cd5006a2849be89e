/*
 * Serializable purchase line with id and quantity; unitCost and lineTotal may be absent from input
 * and then decode as null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseLineDto(
    val id: String,
    val productId: String,
    val qty: Int,
    val unitCost: Long? = null,
    val lineTotal: Long? = null
)
