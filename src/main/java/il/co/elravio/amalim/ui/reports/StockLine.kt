/*
 * One product's row in a branch group; productName is null for unknown products.
 */
package il.co.elravio.amalim.ui.reports

data class StockLine(
    val productId: String,
    val productName: String?,
    val qty: Int,
    val reserved: Int,
    val avgCost: Long,
    val value: Long,
)
