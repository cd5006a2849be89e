/*
 * Shows the debts report: a DebtsReportViewModel built from the app graph supplies a load state,
 * which LoadBox turns into DebtsReportContent, with retry wired to reload. The bottom bar sums the
 * same rows on each recomposition and appears only for a manager whose report has at least one
 * row, while ManagerGate wraps the body.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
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
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.components.rememberIsManager
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Manager-only report of per-supplier debt, with purchased / paid / total
 * debt sums shown in the bottom bar.
 */
@Composable
fun DebtsReportScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The factory lambda runs only when the owner has no existing DebtsReportViewModel, so the
    // graph is read on first creation.
    val vm = viewModel<DebtsReportViewModel>(factory = factoryOf { DebtsReportViewModel(graph) })
    val load by vm.ui.collectAsState()
    // Only an exact true counts, so any other result hides the totals bar.
    val isManager = rememberIsManager() == true
    val report = load.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.reports_debts_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (isManager && report != null && report.rows.isNotEmpty()) {
                // Computed once because it drives both the value and its colour; rows with debt
                // 100 and -30 give 70, which is above 0 and so shown in Danger, while 0 or less
                // stays Navy.
                val totalDebt = report.rows.sumOf { it.debt }
                TotalsBar {
                    KeyValueRow(
                        stringResource(R.string.reports_debts_purchased),
                        money(report.rows.sumOf { it.purchased }),
                    )
                    KeyValueRow(
                        stringResource(R.string.reports_debts_paid),
                        money(report.rows.sumOf { it.paid }),
                    )
                    KeyValueRow(
                        stringResource(R.string.reports_debts_total),
                        money(totalDebt),
                        valueColor = if (totalDebt > 0) AmalimColors.Danger else AmalimColors.Navy,
                        strong = true,
                    )
                }
            }
        },
    ) { padding ->
        ManagerGate {
            Column(Modifier.fillMaxSize().padding(padding)) {
                // Passing isEmpty lets LoadBox handle a report with no rows, so DebtsReportContent
                // is reached with non-empty data.
                LoadBox(
                    load = load,
                    onRetry = vm::reload,
                    isEmpty = { it.rows.isEmpty() },
                ) { r -> DebtsReportContent(r) }
            }
        }
    }
}
