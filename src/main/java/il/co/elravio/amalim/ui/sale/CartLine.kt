package il.co.elravio.amalim.ui.sale

/**
 * One line of the client-side cart.
 */
data class CartLine(
    val productId: String,
    val name: String,
    val listPrice: Long,
    /** Actual line unit price; null = not entered yet (do not assume 0 – use validity helpers). */
    val unitPrice: Long?,
    val qty: Int,
    val isSet: Boolean = false,
) {
    /**
     * A price of 0 or less counts as invalid, the same as not entered.
     */
    val priceValid: Boolean get() = unitPrice != null && unitPrice >= 1
    val lineTotal: Long get() = CartMath.lineTotal(unitPrice, qty)
    /**
     * Zero when the entered price is at or above the list price; never negative.
     */
    val lineDiscount: Long get() = CartMath.lineDiscount(listPrice, unitPrice, qty)
}
