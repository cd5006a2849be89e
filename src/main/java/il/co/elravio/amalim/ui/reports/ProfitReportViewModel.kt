package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.ProfitReport

/** דוח רווחיות — דוח בטווח תאריכים, מקובץ לפי סוג כברירת מחדל. */
class ProfitReportViewModel(graph: AppGraph) : RangedReportViewModel<ProfitReport>(
    graph,
    defaultGroupBy = "kind",
    fetch = { from, to, groupBy, branchId ->
        graph.reports.profitability(from, to, groupBy, branchId)
    },
)
