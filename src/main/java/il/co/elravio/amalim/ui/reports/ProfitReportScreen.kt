/*
 * Shows a profit report built from a view model's load state: filters sit at the top, the loaded
 * rows fill a lazy list and a totals bar appears at the bottom. The view model is created from the
 * app graph taken from the composition local. Its `ui` state feeds both the list, through LoadBox,
 * and the bottom bar, which reads the same report through `dataOrNull`. Each row shows revenue as
 * its amount. Units, COGS, gross profit and margin appear in a subtitle, which turns red when
 * gross profit is negative.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.ProfitRow
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ManagerGate
import il.co.elravio.amalim.ui.components.PRODUCT_KINDS
import il.co.elravio.amalim.ui.components.ReportRow
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.TotalsBar
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.kindLabelRes
import il.co.elravio.amalim.ui.components.ltr
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.components.rememberIsManager
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Profitability report: units sold, revenue, COGS, gross profit and margin. */
@Composable
fun ProfitReportScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // `viewModel` returns the same instance across recompositions, so the factory lambda only runs
    // when the instance is first created.
    val vm: ProfitReportViewModel = viewModel(
        factory = factoryOf { ProfitReportViewModel(graph) },
    )
    val ui by vm.ui.collectAsState()
    // A null result counts as "not a manager", so the totals bar stays hidden until the check
    // returns true.
    val isManager = rememberIsManager() == true
    // The first value of each pair is the grouping code, and ProfitLine compares it against
    // "kind". The second value is the label shown to the user.
    val groupOptions = listOf(
        "kind" to stringResource(R.string.reports_group_kind),
        "product" to stringResource(R.string.reports_group_product),
    )
    // When this is null, the bottom bar shows nothing.
    val report = ui.load.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.reports_profit_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (isManager && report != null && report.rows.isNotEmpty()) {
                // The totals are computed over the whole report and recomputed whenever the bar
                // recomposes.
                val t = ProfitTotals.of(report)
                TotalsBar {
                    KeyValueRow(stringResource(R.string.reports_col_units), t.units.toString())
                    KeyValueRow(stringResource(R.string.reports_col_revenue), money(t.revenue))
                    KeyValueRow(stringResource(R.string.reports_col_cogs), money(t.cogs))
                    KeyValueRow(
                        stringResource(R.string.reports_col_margin),
                        marginText(t.marginPct),
                    )
                    KeyValueRow(
                        stringResource(R.string.reports_col_gross),
                        money(t.gross),
                        strong = true,
                        valueColor = profitColor(t.gross),
                    )
                }
            }
        },
    ) { padding ->
        ManagerGate {
            Column(Modifier.fillMaxSize().padding(padding)) {
                RangedFilters(ui, groupOptions, vm)
                // An empty `rows` list is treated as the empty state rather than as content, and a
                // retry calls `reload` on the view model.
                LoadBox(ui.load, onRetry = vm::reload, isEmpty = { it.rows.isEmpty() }) { r ->
                    LazyColumn(
                        Modifier.fillMaxWidth(),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(20.dp, 8.dp),
                    ) {
                        // Row keys are used as item keys, so they must be unique within a report;
                        // LazyColumn rejects duplicate keys.
                        items(r.rows, key = { it.key }) { row ->
                            ProfitLine(row, ui.groupBy)
                            HorizontalDivider(color = AmalimColors.Line)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Zero counts as success: a gross of 0 is shown green, while -1 is shown red.
 */
private fun profitColor(gross: Long): Color =
    if (gross < 0) AmalimColors.Danger else AmalimColors.Success

/** Margin as text, or a not-available label when there is no margin. */
@Composable
private fun marginText(pct: Double?): String =
    if (pct == null) stringResource(R.string.reports_margin_na)
    else ltr(stringResource(R.string.reports_margin_pct, pct))

/**
 * Renders one report row, with a label that depends on the grouping and a subtitle that combines
 * units, COGS, gross profit and margin.
 */
@Composable
private fun ProfitLine(row: ProfitRow, groupBy: String) {
    // Only known kind codes get a localized name; under "kind" grouping, an unrecognised key falls
    // back to the row's own label.
    val label = if (groupBy == "kind" && row.key in PRODUCT_KINDS) {
        stringResource(kindLabelRes(row.key)) // keys are machine codes; show the localized name
    } else {
        row.label // the row's own label
    }
    // The margin is shown only when revenue is positive. Revenue of 0 or below gives the
    // not-available text instead of a percentage.
    ReportRow(
        title = label,
        amount = money(row.revenue),
        subtitle = stringResource(
            R.string.reports_profit_sub_row,
            row.units,
            money(row.cogs),
            money(row.grossProfit),
            marginText(if (row.revenue > 0) row.marginPct else null),
        ),
        amountColor = if (row.revenue < 0) AmalimColors.Danger else AmalimColors.Navy,
        subtitleColor = if (row.grossProfit < 0) AmalimColors.Danger else AmalimColors.InkSoft,
    )
}
