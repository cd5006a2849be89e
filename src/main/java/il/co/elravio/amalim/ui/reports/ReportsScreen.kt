/*
 * Builds the reports menu: a scaffold whose back action pops the navigation stack, holding a
 * scrollable column of tappable cards, each of which navigates the same NavHostController to a
 * fixed route string. The private ReportCard shows a title and a softer subtitle, both from string
 * resources, and tags the card with the Button role.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.ManagerGate
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Reports hub. Four report cards, all inside [ManagerGate].
 * Each card jumps to its report route.
 */
@Composable
fun ReportsScreen(nav: NavHostController) {
    ScreenScaffold(
        title = stringResource(R.string.reports_title),
        onBack = { nav.popBackStack() },
    ) { p ->
        ManagerGate {
            // The scaffold padding p comes before verticalScroll, so it stays fixed around the
            // scrolling viewport. The later 20 dp by 8 dp padding comes after it, so it sits
            // inside the scrolled content and moves with the cards.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(p)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each route string must match a destination registered in the navigation graph,
                // because navigate throws IllegalArgumentException for an unknown route.
                ReportCard(R.string.reports_sales_title, R.string.reports_sales_sub) {
                    nav.navigate("reports/sales")
                }
                ReportCard(R.string.reports_stock_title, R.string.reports_stock_sub) {
                    nav.navigate("reports/stock")
                }
                ReportCard(R.string.reports_profit_title, R.string.reports_profit_sub) {
                    nav.navigate("reports/profit")
                }
                ReportCard(R.string.reports_debts_title, R.string.reports_debts_sub) {
                    nav.navigate("reports/debts")
                }
            }
        }
    }
}

@Composable
private fun ReportCard(titleRes: Int, subRes: Int, onClick: () -> Unit) {
    // The semantics block is handed to Card as a Modifier with the Button role, so accessibility
    // services announce the whole card as one clickable control.
    Card(
        Modifier.semantics { role = Role.Button },
        onClick,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // The title uses titleLarge and the subtitle uses bodyMedium in InkSoft, so the two
            // lines read as a heading and a note.
            Text(stringResource(titleRes), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(subRes),
                color = AmalimColors.InkSoft,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
