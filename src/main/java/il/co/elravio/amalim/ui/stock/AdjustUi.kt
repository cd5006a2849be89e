/*
 * Holds the stock adjustment screen's state as one immutable value, from which the resulting
 * quantity and submit eligibility are derived rather than stored.
 */
package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow

/** State of the stock adjustment screen. */
data class AdjustUi(
    val loaded: Boolean = false,
    val branchId: String = "",
    val rows: List<StockRow> = emptyList(),
    val components: List<SetComponentEntity> = emptyList(),
    val selected: StockRow? = null,
    val current: Int = 0,
    val mode: AdjustMode = AdjustMode.NewCount,
    val newQty: Int = 0,
    val delta: Int = 0,
    val reason: String = ADJUST_REASONS.first(),
    val note: String = "",
    val online: Boolean = true,
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val done: Boolean = false,
) {
    /**
     * Recomputed on every read from mode, current, newQty and delta, so it cannot drift out of
     * sync after copy().
     */
    val result: Int get() = StockLogic.resultQty(mode, current, newQty, delta)
    /**
     * Only Delta mode treats zero as empty; a NewCount of 0 is still a valid entry.
     */
    val deltaIsZero: Boolean get() = mode == AdjustMode.Delta && delta == 0
    /**
     * Submitting needs a selected row, connectivity, no request in flight, and a nonzero delta
     * when in Delta mode.
     */
    val canSubmit: Boolean get() = selected != null && online && !busy && !deltaIsZero
}
