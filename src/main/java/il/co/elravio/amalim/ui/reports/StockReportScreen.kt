package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

// ════════════════════════════════════════════════════════════════════════════
// Stock report.
//
// Manager-only. Rows grouped per branch, each under a branch header;
// quantity / reserved and stock value totals in the totals bar.
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun StockReportScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel reuses an existing instance, so the factory and graph capture only run on first
    // creation.
    val vm: StockReportViewModel =
        viewModel(factory = factoryOf { StockReportViewModel(graph) })
    val load by vm.ui.collectAsState()
    // A null role counts as not a manager, so totals stay hidden until the role is known to be
    // manager.
    val isManager = rememberIsManager() == true
    // Null while loading or after a failure; the totals bar needs loaded data.
    val grouped = load.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.reports_stock_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (isManager && grouped != null && !grouped.isEmpty) {
                // Only shown with at least one row, so an empty report shows no zero totals.
                TotalsBar {
                    KeyValueRow(
                        stringResource(R.string.reports_stock_grand_total),
                        qtyTotal(grouped.qty, grouped.reserved),
                    )
                    KeyValueRow(
                        stringResource(R.string.reports_stock_value),
                        money(grouped.value),
                        emphasis = true,
                        tone = valueColor(grouped.value),
                    )
                }
            }
        },
    ) { padding ->
        ManagerGate {
            Column(Modifier.fillMaxSize().padding(padding)) {
                LoadBox(load, onRetry = vm::reload, isEmpty = { it.isEmpty }) { totals ->
                    AmalimScrollList {
                        for (group in totals.groups) {
                            // The "branch-" prefix keeps header keys apart from row keys in the
                            // same list.
                            item(key = "branch-${group.key}") { BranchHeader(L10n.text(group.title)) }
                            // Lazy list keys must be unique across the whole list; the key falls
                            // back from the title tag to the text, then to the row's string form.
                            items(group.rows, key = { it.title?.tag ?: it.text?.text ?: it.toString() }) { row ->
                                ReportRow(
                                    title = L10n.text(row.title),
                                    subtitle = L10n.text(row.subtitle),
                                    trailingTop = row.trailingTop?.let(L10n::text),
                                    trailingBottom = row.trailingBottom?.let(L10n::text),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only a negative stock value is shown in the danger colour; zero stays navy.
 */
private fun valueColor(value: Long) = if (value < 0) AmalimColors.Danger else AmalimColors.Navy

@Composable
private fun qtyTotal(qty: Int, reserved: Int): String =
    stringResource(R.string.reports_stock_qty_total, ltr(qty.toString()), ltr(reserved.toString()))

@Composable
private fun BranchHeader(title: String) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            color = AmalimColors.Navy,
            fontWeight = FontWeight.Black,
        )
    }
}
