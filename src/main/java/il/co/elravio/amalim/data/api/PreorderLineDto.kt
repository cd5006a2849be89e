/*
 * Serializable preorder line holding product id, quantity and a Long unit price.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable data class PreorderLineDto(
    val id: String,
    val productId: String,
    val qty: Int,
    val unitPrice: Long,
)
