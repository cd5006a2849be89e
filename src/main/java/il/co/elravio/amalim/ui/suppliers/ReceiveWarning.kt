/*
 * Names a product and the quantity it holds after a receive.
 */
package il.co.elravio.amalim.ui.suppliers

data class ReceiveWarning(val productName: String, val qtyAfter: Int)
