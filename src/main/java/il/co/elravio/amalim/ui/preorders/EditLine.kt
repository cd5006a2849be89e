package il.co.elravio.amalim.ui.preorders

/**
 * One line of the edit form. [unitPrice] is the live price entry, null while untouched.
 * Prices are held in agorot.
 *
 * [available] is the in-stock remainder for an inventory item; null for a non-inventory item.
 */
data class EditLine(
    val productId: String,
    val name: String,
    val qty: Int,
    val unitPrice: Long?,
    /** The price the editor opened at. */
    val priceSeed: Long,
    val available: Int? = null,
) {
    /**
     * An untouched price counts as zero, e.g. qty 3 with no price gives 0, not a crash; 3 at 1250
     * agorot gives 3750.
     */
    val lineTotal: Long get() = (unitPrice ?: 0L) * qty

    /** A line is settleable once it has a real quantity and a non-negative price. */
    val isComplete: Boolean get() = qty > 0 && unitPrice != null && unitPrice >= 0
}
