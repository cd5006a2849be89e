package il.co.elravio.amalim.ui.catalog

import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.ui.components.PRODUCT_KINDS

/** Pure catalog helpers. */
object CatalogLogic {
    /**
     * Filter by a case-insensitive substring of [ProductEntity.displayName], then group
     * by [ProductEntity.kind]: known kinds first, in [PRODUCT_KINDS] order, then
     * any unknown kind alphabetically. Empty query keeps the full list;
     * zero-product groups are dropped.
     */
    fun groupByKind(
        products: List<ProductEntity>,
        query: String = "",
    ): List<KindGroup> {
        // Query is trimmed, so whitespace-only acts as empty and matches every product.
        val filtered = products.filter { it.displayName.contains(query.trim(), ignoreCase = true) }
        val byKind = filtered.groupBy { it.kind }
        // Iterating PRODUCT_KINDS, not byKind, fixes the order and skips kinds with no matches.
        val known =
            PRODUCT_KINDS.mapNotNull { k -> byKind[k]?.let { KindGroup(k, it) } }
        // Unknown kinds come only from byKind keys, so every listed group is non-empty.
        val unknown =
            byKind.keys
                .filter { it !in PRODUCT_KINDS }
                .sorted()
                .map { k -> KindGroup(k, byKind.getValue(k)) }
        return known + unknown
    }

    /**
     * Components are valid iff there is at least one, every qty ≥ 1, and
     * no component (productId) repeats.
     */
    fun componentsOk(lines: List<ComponentLine>): Boolean {
        if (lines.isEmpty()) return false
        if (lines.any { it.qty < 1 }) return false
        // Duplicate check: e.g. ids [a, b, a] give a set of 2 versus 3 lines, so false.
        return lines.map { it.productId }.toSet().size == lines.size
    }

    /**
     * Cost to patch: only a manager sends a cost, and only when [current]
     * differs from [seed]; otherwise null.
     */
    fun costPatch(
        isManager: Boolean,
        seed: Long?,
        current: Long?,
    ): Long? = if (isManager && current != seed) current else null
}
