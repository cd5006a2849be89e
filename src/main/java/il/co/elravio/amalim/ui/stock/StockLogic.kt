package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.StockWarning
import il.co.elravio.amalim.data.db.StockRow
import java.time.Instant
import java.time.format.DateTimeFormatter

/** Allowed stock adjustment reason keys. */
val ADJUST_REASONS: List<String> = listOf("count_correction", "damaged", "other")

/**
 * Pure Stock-screen logic: line invariants, labels/filtering/staleness, transfer validation.
 */
object StockLogic {
    /** A displayed stock figure older than this counts as stale. */
    const val STALE_AFTER_MS = 10 * 60 * 1000L

    /** The Adjust form's single-product line per mode, or null when nothing would change. */
    fun adjustLine(
        productId: String,
        mode: AdjustMode,
        newQty: Int,
        delta: Int,
    ): AdjustLine? = when (mode) {
        // Zero is a valid new count (product sold out); only negative counts yield null.
        AdjustMode.NewCount -> if (newQty >= 0) AdjustLine(productId = productId, newQty = newQty) else null
        // A zero delta changes nothing, so no line is sent.
        AdjustMode.Delta -> if (delta != 0) AdjustLine(productId = productId, qtyDelta = delta) else null
    }

    /** The local on-hand a mode's input would set. */
    fun resultQty(mode: AdjustMode, current: Int, newQty: Int, delta: Int): Int = when (mode) {
        AdjustMode.NewCount -> newQty
        // Not clamped: current 3 with delta -5 gives -2.
        AdjustMode.Delta -> current + delta
    }

    /** String resource for a movement type. */
    fun movementLabelRes(type: String): Int = when (type) {
        "sale" -> R.string.movement_sale
        "sale_void" -> R.string.movement_sale_void
        "purchase" -> R.string.movement_purchase
        "purchase_void" -> R.string.movement_purchase_void
        "transfer_out" -> R.string.movement_transfer_out
        "transfer_in" -> R.string.movement_transfer_in
        "adjustment" -> R.string.movement_adjustment
        else -> R.string.movement_other
    }

    // Any unknown reason key, including "other", falls back to the generic label.
    fun reasonLabelRes(reason: String): Int = when (reason) {
        "count_correction" -> R.string.adjust_reason_count
        "damaged" -> R.string.adjust_reason_damaged
        else -> R.string.adjust_reason_other
    }

    /** A signed on-hand change for display: "+5" / "-5". */
    fun signed(delta: Int): String = if (delta > 0) "+$delta" else "$delta"

    // A blank or whitespace-only query returns the same list unfiltered; otherwise matching is a
    // case-insensitive substring of the display name.
    fun filterRows(rows: List<StockRow>, query: String): List<StockRow> {
        val q = query.trim()
        if (q.isEmpty()) return rows
        return rows.filter { it.product.displayName.contains(q, ignoreCase = true) }
    }

    // A never-refreshed figure is always stale; exactly maxAgeMs old is still fresh, one
    // millisecond more is stale.
    fun isStale(lastRefreshAt: Long?, now: Long, maxAgeMs: Long = STALE_AFTER_MS): Boolean =
        lastRefreshAt == null || now - lastRefreshAt > maxAgeMs

    private val HHMM = DateTimeFormatter.ofPattern("HH:mm")

    // Rendered in Dates.ZONE, not the device zone, so the time matches that zone whatever the
    // phone is set to.
    fun clock(epochMillis: Long): String =
        Instant.ofEpochMilli(epochMillis).atZone(Dates.ZONE).format(HHMM)

    /**
     * Transfer validation: a destination among `targetIds` that differs from the source, and a
     * non-empty list of qty>=1 lines with no duplicate productId.
     */
    fun canTransfer(
        fromId: String,
        toId: String?,
        targetIds: Collection<String>,
        lines: List<TransferLine>,
    ): Boolean {
        // A null, self-targeting or unlisted destination fails before the lines are checked, so an
        // empty line list never decides a bad target.
        if (toId == null || toId == fromId) return false
        if (toId !in targetIds) return false
        if (lines.isEmpty()) return false
        if (lines.any { it.qty < 1 }) return false
        // Duplicates are rejected rather than merged: two lines for one product shrink the
        // distinct count, so [a:2, a:3] gives 1 != 2 and fails.
        return lines.distinctBy { it.productId }.size == lines.size
    }

    /**
     * Human-readable text for a warnings list. `nameOf` maps a productId to its display name.
     */
    fun warningsText(warnings: List<StockWarning>, nameOf: (String) -> String): String =
        warnings.joinToString(", ") { "${nameOf(it.productId)} (${it.qtyAfter})" }
}
