package il.co.elravio.amalim.core

/** Sets & inventory: pure stock expansion / availability math. */
object SetMath {

    /**
     * Expand purchase lines into deductions on raw stock. A plain product
     * deducts itself; a SET product deducts each component (× line qty × multiplier).
     * Returns productId → total deduction. [sign] is -1 for a sale (deduct) or +1 for a
     * void (restore).
     */
    fun expand(lines: List<QtyLine>, components: List<SetComponent>, sign: Int = -1): Map<String, Int> {
        // A set with no component rows never appears here, so it is deducted as a plain product.
        val bySet = components.groupBy { it.setId }
        val out = mutableMapOf<String, Int>()
        for (line in lines) {
            val comps = bySet[line.productId]
            if (comps == null) {
                // plain product — deduct the product itself
                out[line.productId] = (out[line.productId] ?: 0) + sign * line.qty
            } else {
                for (c in comps)
                    // Example: 2 sets with 3 units of a component per set, sale sign -1, gives -6
                    // on that component, added to any direct sale of it.
                    out[c.componentId] = (out[c.componentId] ?: 0) + sign * line.qty * c.qty
            }
        }
        return out
    }

    /**
     * How many units can still be sold from a set given current component stock.
     * Floors each component's stock ÷ its required qty, takes the binding
     * (minimum) — the bottleneck component. Returns ≥ 0.
     */
    fun availableSets(setId: String, components: List<SetComponent>,
                      available: (componentId: String) -> Int): Int {
        // A product that is not a set, or has no components, reports 0 available.
        val comps = components.filter { it.setId == setId }
        if (comps.isEmpty()) return 0
        // Integer division floors: 7 in stock at 3 per set gives 2. A component with qty <= 0
        // makes the whole set 0, and negative stock is clamped to 0.
        return comps.minOf { c -> if (c.qty <= 0) 0 else available(c.componentId) / c.qty }.coerceAtLeast(0)
    }
}
