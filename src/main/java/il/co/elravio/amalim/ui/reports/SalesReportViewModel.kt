/*
 * Specializes the ranged report view model for sales; its loader forwards from, to, groupBy and
 * branchId to graph.reports.sales.
 */
package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.SalesReport

class SalesReportViewModel(graph: AppGraph) :
    RangedReportViewModel<SalesReport>(graph, "day", { from, to, groupBy, branchId ->
        graph.reports.sales(from, to, groupBy, branchId)
    })
