package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow

/**
 * Read model for the Stock screen. `lastRefreshAt` is the time of the last stock refresh
 * (null when none has completed).
 */
data class StockUi(
    val loaded: Boolean = false,
    val isManager: Boolean = false,
    val branchId: String = "",
    val branches: List<BranchEntity> = emptyList(),
    /** Branch rows, unfiltered. */
    val allRows: List<StockRow> = emptyList(),
    /** [allRows] filtered by [query]. */
    val rows: List<StockRow> = emptyList(),
    /** Set component definitions. */
    val components: List<SetComponentEntity> = emptyList(),
    val query: String = "",
    val lastRefreshAt: Long? = null,
    val stale: Boolean = false,
    val refreshing: Boolean = false,
    /** @StringRes of the current error, if any. */
    val errorRes: Int? = null,
)
