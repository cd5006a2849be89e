/*
 * Shows the stock report screen: a StockReportViewModel built from the app graph exposes a load
 * state, and the screen collects it and hands it to LoadBox, which renders StockReportContent once
 * data arrives. The totals bar reads the same loaded data, so it and the list always reflect one
 * load. The small helpers format the quantity total, choose the value colour and draw a branch
 * title.
 */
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
import il.co.elravio.amalim.ui.components.ManagerGate
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.TotalsBar
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.ltr
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.components.rememberIsManager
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
    // The factory lambda runs only when this owner has no StockReportViewModel yet, so later
    // recompositions reuse the same instance and its state.
    val vm: StockReportViewModel =
        viewModel(factory = factoryOf { StockReportViewModel(graph) })
    val load by vm.ui.collectAsState()
    // rememberIsManager can yield null, and comparing with true treats null as not a manager, so
    // the totals stay hidden until the answer is known.
    val isManager = rememberIsManager() == true
    // This is null unless the load has produced data, which keeps the bottom bar empty while
    // loading or after a failure.
    val grouped = load.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.reports_stock_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (isManager && grouped != null && !grouped.isEmpty) {
                TotalsBar {
                    KeyValueRow(
                        stringResource(R.string.reports_stock_grand_total),
                        qtyTotal(grouped.qty, grouped.reserved),
                    )
                    KeyValueRow(
                        stringResource(R.string.reports_stock_value),
                        money(grouped.value),
                        strong = true,
                        valueColor = valueColor(grouped.value),
                    )
                }
            }
        },
    ) { padding ->
        ManagerGate {
            Column(Modifier.fillMaxSize().padding(padding)) {
                // Retry calls vm::reload, and the isEmpty lambda lets LoadBox show its empty state
                // with the same test the totals bar uses.
                LoadBox(load, onRetry = vm::reload, isEmpty = { it.isEmpty }) { data ->
                    StockReportContent(data)
                }
            }
        }
    }
}

/**
 * Only negative values get the danger colour: -500 gives Danger, while 0 and 1200 give Navy.
 */
internal fun valueColor(value: Long) = if (value < 0) AmalimColors.Danger else AmalimColors.Navy

@Composable
internal fun qtyTotal(qty: Int, reserved: Int): String =
    stringResource(R.string.reports_stock_qty_total, ltr(qty.toString()), ltr(reserved.toString()))

@Composable
internal fun BranchHeader(title: String) {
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
