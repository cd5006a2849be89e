package il.co.elravio.amalim.data.db

/**
 * A product joined with its confirmed stock level in a specific branch + pending outbox delta.
 */
data class StockRow(
    val product: ProductEntity,
    val qty: Int,
    val reservedQty: Int,
    val pendingDelta: Int,
) {
    /**
     * Pending outbox deltas count toward availability before the server confirms them, and
     * reserved units are subtracted. For example, qty 10, pendingDelta -3 and reservedQty 2 give
     * 5.
     */
    val available: Int get() = qty + pendingDelta - reservedQty
}
