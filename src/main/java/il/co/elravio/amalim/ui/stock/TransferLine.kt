/*
 * One product row in a transfer, pairing the requested quantity with the available quantity.
 */
package il.co.elravio.amalim.ui.stock

data class TransferLine(
    val productId: String,
    val name: String,
    val qty: Int,
    val available: Int,
)
