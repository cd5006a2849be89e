package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.ui.components.Load

/** Shared state for the filtered-report tabs. */
data class RangedUi<T>(
    val range: ReportRange = ReportRange.Today,
    val groupBy: String,
    val branchId: String? = null,
    val branches: List<BranchEntity> = emptyList(),
    val load: Load<T> = Load.Loading
)
