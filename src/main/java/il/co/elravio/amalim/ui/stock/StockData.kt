package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow

/** Source data for the product/stock list. */
internal data class StockData(
    val isManager: Boolean,
    val branchId: String,
    val branches: List<BranchEntity>,
    val rows: List<StockRow>,
    val components: List<SetComponentEntity>,
    val lastRefreshAt: Long?,
)
