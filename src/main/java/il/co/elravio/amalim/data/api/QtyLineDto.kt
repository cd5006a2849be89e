/*
 * Pairs a product id with an integer quantity as one serializable line.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class QtyLineDto(
    val productId: String,
    val qty: Int,
)
