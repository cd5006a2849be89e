/*
 * Serializable line input without an id, where unitCost is required and cannot be null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseLineInput(
    val productId: String,
    val qty: Int,
    val unitCost: Long
)
