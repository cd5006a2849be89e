/*
 * Serializable line of product id, quantity and unit price, without id or totals.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SaleLineInput(val productId: String, val qty: Int, val unitPrice: Long)
