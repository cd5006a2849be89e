/*
 * Renders the sales report screen from view model state that holds the chosen grouping and a load
 * result. State collected from vm.ui feeds three consumers: RangedFilters, which also receives the
 * view model; LoadBox, which draws the row list; and the bottom totals bar. Retries go back to the
 * view model through vm::reload. SalesRow turns each row's key into a title according to the
 * current grouping.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.SalesReportRow
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ManagerGate
import il.co.elravio.amalim.ui.components.ReportRow
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.TotalsBar
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.components.rememberIsManager
import il.co.elravio.amalim.ui.theme.AmalimColors

import java.time.LocalDate

/**
 * Sales report — grouped by day / branch / user / payment method.
 *
 * The report content is wrapped in [ManagerGate], and the totals bar is only
 * shown to managers.
 */
@Composable
fun SalesReportScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel returns the existing instance for this screen's store owner, so the factory
    // lambda, which captures graph, runs only when none exists yet.
    val vm: SalesReportViewModel = viewModel(factory = factoryOf { SalesReportViewModel(graph) })
    val s by vm.ui.collectAsState()
    // The result is compared with true, so a null answer counts the same as false and the totals
    // bar stays hidden.
    val canView = rememberIsManager() == true

    // The first element of each pair is the grouping key; the same strings are compared against
    // s.groupBy in the bottom bar and in SalesRow, so they must stay in step.
    val groupOptions = listOf(
        "day" to stringResource(R.string.reports_group_day),
        "branch" to stringResource(R.string.reports_group_branch),
        "user" to stringResource(R.string.reports_group_user),
        "method" to stringResource(R.string.reports_group_method),
    )
    // When dataOrNull yields null, the bottom bar condition fails and no totals are drawn, while
    // LoadBox still handles the load state on its own.
    val report = s.load.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.reports_sales_title),
        onBack = { nav.popBackStack() },
        // Count and discount totals are hidden when grouped by payment method;
        // the revenue total is always shown.
        bottomBar = {
            if (canView && report != null && report.rows.isNotEmpty()) {
                val perMethod = s.groupBy == "method"
                // Revenue is summed across every row, so rows of 120 and -20 give 100, shown in
                // Navy; a sum of -5 would be shown in Danger.
                val total = report.rows.sumOf { it.revenue }
                TotalsBar {
                    if (!perMethod) {
                        KeyValueRow(
                            stringResource(R.string.reports_col_count),
                            report.rows.sumOf { it.salesCount }.toString(),
                        )
                        KeyValueRow(
                            stringResource(R.string.reports_col_discount),
                            money(report.rows.sumOf { it.discountTotal }),
                        )
                    }
                    KeyValueRow(
                        stringResource(R.string.common_total),
                        money(total),
                        strong = true,
                        valueColor = if (total < 0) AmalimColors.Danger else AmalimColors.Navy,
                    )
                }
            }
        },
    ) { padding ->
        ManagerGate {
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                RangedFilters(s, groupOptions, vm)
                LoadBox(
                    load = s.load,
                    onRetry = vm::reload,
                    isEmpty = { it.rows.isEmpty() },
                ) { data ->
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                    ) {
                        // Row keys serve as LazyColumn item keys, so they must be unique within
                        // one report, because Compose rejects duplicate keys.
                        items(data.rows, key = { it.key }) { row ->
                            SalesRow(row, s.groupBy)
                            HorizontalDivider(color = AmalimColors.Line)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SalesRow(row: SalesReportRow, groupBy: String) {
    // Localise the dimension: method keys are wire tokens mapped to their labels,
    // and day keys are ISO dates shown as full dates. Other labels are shown as-is.
    val title = when (groupBy) {
        "method" -> PayMethod.fromWire(row.key)?.let { stringResource(payMethodLabelRes(it)) } ?: row.label
        "day" -> runCatching { Dates.full(LocalDate.parse(row.key)) }.getOrNull() ?: row.label
        else -> row.label
    }
    // The subtitle fills the reports_sales_sub_row string with this row's sale count and formatted
    // discount, and a negative revenue switches the amount to the Danger colour.
    ReportRow(
        title = title,
        amount = money(row.revenue),
        subtitle = stringResource(R.string.reports_sales_sub_row, row.salesCount, money(row.discountTotal)),
        amountColor = if (row.revenue < 0) AmalimColors.Danger else AmalimColors.Navy,
    )
}
