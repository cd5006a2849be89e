package il.co.elravio.amalim.ui.sale

import kotlin.ranges.coerceAtLeast

/**
 * Client-side cart pricing. The discount is the per-unit gap between the catalog list price and
 * the entered actual price, floored at 0.
 */
object CartMath {
    /** Line total = unitPrice × qty; 0 when the price isn't entered yet. */
    fun lineTotal(unitPrice: Long?, qty: Int): Long = (unitPrice ?: 0L) * qty.coerceAtLeast(0)

    /** Line discount = max(0, (listPrice − unitPrice)) × qty; 0 when the price isn't entered yet. */
    fun lineDiscount(listPrice: Long, unitPrice: Long?, qty: Int): Long {
        val u = unitPrice ?: return 0
        // Example: list 100, entered 80, qty 3 gives 60; entered 120 gives 0 rather than a
        // surcharge. A negative qty counts as 0.
        return (listPrice - u).coerceAtLeast(0) * qty.coerceAtLeast(0)
    }

    /**
     * Unpriced lines add 0, so a positive total alone doesn't mean every line is priced;
     * canCheckout checks both.
     */
    fun total(lines: List<CartLine>): Long = lines.sumOf { it.lineTotal }
    fun discountTotal(lines: List<CartLine>): Long = lines.sumOf { it.lineDiscount }
    /**
     * Counts units, not lines: two lines of qty 3 give 6.
     */
    fun itemCount(lines: List<CartLine>): Int = lines.sumOf { it.qty }

    /**
     * Whether the cart can be taken to payment: every line has a valid entered unit price (≥1) and a
     * positive quantity, and the total is positive.
     */
    fun canCheckout(lines: List<CartLine>): Boolean =
        lines.isNotEmpty() &&
            lines.all { it.priceValid && it.qty > 0 } &&
            total(lines) > 0

    /** Adds `productId`, or bumps its qty when already present (same product = one line). */
    fun add(lines: List<CartLine>, productId: String, name: String, listPrice: Long, isSet: Boolean): List<CartLine> =
        if (lines.any { it.productId == productId })
            /**
             * Keeps one line per product, so a repeat add only bumps qty and keeps any price
             * already entered.
             */
            lines.map { if (it.productId == productId) it.copy(qty = it.qty + 1) else it }
        else
            lines + CartLine(productId, name, listPrice, listPrice, 1, isSet)

    /** Sets a line's qty; a non-positive qty drops the line. No-op for an unknown product. */
    fun setQty(lines: List<CartLine>, productId: String, qty: Int): List<CartLine> =
        if (qty <= 0) remove(lines, productId)
        else lines.map { if (it.productId == productId) it.copy(qty = qty) else it }

    /** Sets a line's entered actual unit price; null = not entered (unpriced). */
    fun setPrice(lines: List<CartLine>, productId: String, unitPrice: Long?): List<CartLine> =
        lines.map { if (it.productId == productId) it.copy(unitPrice = unitPrice) else it }

    /**
     * Removes every line with this product; a product not in the cart leaves the list unchanged.
     */
    fun remove(lines: List<CartLine>, productId: String): List<CartLine> =
        lines.filterNot { it.productId == productId }
}
