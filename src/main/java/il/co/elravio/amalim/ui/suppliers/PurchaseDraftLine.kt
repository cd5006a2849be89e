package il.co.elravio.amalim.ui.suppliers

data class PurchaseDraftLine(
    val productId: String,
    val name: String,
    val qty: Int,
    val unitCost: Long?,
    /** The cost the line was seeded with; defaults to [unitCost]. */
    val seedCost: Long? = unitCost,
) {
    /** Null while the unit cost has not been entered — the line total
     *  cannot be pretended to be zero. */
    val lineTotal: Long?
        get() = unitCost?.let { it * qty }

    /**
     * Valid only with a positive qty and an entered, non-negative cost; a null cost fails even
     * though lineTotal treats it as unknown.
     */
    val isValid: Boolean
        get() = qty > 0 && unitCost != null && unitCost >= 0
}
