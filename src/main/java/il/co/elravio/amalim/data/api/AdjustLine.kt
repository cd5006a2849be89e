/*
 * Serializable AdjustRequest line; newQty and qtyDelta both default to null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AdjustLine(
    val productId: String,
    val newQty: Int? = null,
    val qtyDelta: Int? = null,
)
