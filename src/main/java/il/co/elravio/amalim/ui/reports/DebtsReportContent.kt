/*
 * Renders a debts report as a scrolling list with one item per entry in data.rows, each followed
 * by a divider; the row's amount is the supplier's debt, and its subtitle formats the purchased
 * and paid sums through a string resource.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.DebtsReport
import il.co.elravio.amalim.ui.components.ReportRow
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Debts per supplier: the balance with the purchased and paid sums shown beside it. Red when there is a debt. */
internal val DebtsReportContent: @Composable (DebtsReport) -> Unit = { data ->
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
    ) {
        // Rows are keyed by supplierId, so Compose keeps item state across updates, and a repeated
        // supplierId in data.rows makes LazyColumn throw. Only a debt above zero turns red; zero
        // or a credit stays navy.
        items(data.rows, key = { it.supplierId }) { s ->
            ReportRow(
                title = s.name,
                amount = money(s.debt),
                subtitle = stringResource(
                    R.string.reports_debts_row_sub, money(s.purchased), money(s.paid)
                ),
                amountColor = if (s.debt > 0) AmalimColors.Danger else AmalimColors.Navy,
            )
            // The divider sits inside each item, so it also follows the last row.
            HorizontalDivider(color = AmalimColors.Line)
        }
    }
}
