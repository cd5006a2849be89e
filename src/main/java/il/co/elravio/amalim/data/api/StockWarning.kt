/*
 * Serializable warning; productId and qtyAfter have no defaults, so both are required.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StockWarning(
    val productId: String,
    val qtyAfter: Int,
)
