/*
 * Renders stock grouped by branch as one lazy list: for each group in data.groups it emits a
 * header item, one row per stock line, and a total item. Group and line order are kept as given,
 * and nothing here sorts or sums, since the totals come from the group's own qty, reserved and
 * value fields.
 */
package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.ReportRow
import il.co.elravio.amalim.ui.components.ltr
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stock on hand by branch: one header per branch, its lines, and a branch-total block
 * (quantity and reserved, plus the stock value).
 */
internal val StockReportContent: @Composable (StockGrouped) -> Unit = { data ->
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
    ) {
        for (branch in data.groups) {
            // The "b:" and "t:" prefixes keep a branch's header and total keys apart, since both
            // are built from the same branchId and keys in one LazyColumn must be unique.
            item(key = "b:${branch.branchId}") {
                // A null branch name falls back to a localized placeholder rather than an empty
                // header.
                BranchHeader(branch.branchName ?: stringResource(R.string.reports_unknown_branch))
            }
            // Line keys pair branchId with productId, so the same product stocked in two branches
            // still gets distinct keys, for example branch 3 and product 7 give "3:7".
            items(branch.lines, key = { "${branch.branchId}:${it.productId}" }) { l ->
                ReportRow(
                    title = l.productName ?: stringResource(R.string.reports_unknown_product),
                    amount = ltr(l.qty.toString()),
                    subtitle = stringResource(
                        R.string.reports_stock_row_sub, l.reserved, money(l.avgCost), money(l.value)
                    ),
                    // Negative quantity or value is shown in red.
                    amountColor = if (l.qty < 0) AmalimColors.Danger else AmalimColors.Navy,
                    subtitleColor = if (l.value < 0) AmalimColors.Danger else AmalimColors.InkSoft,
                )
                HorizontalDivider(color = AmalimColors.Line)
            }
            item(key = "t:${branch.branchId}") {
                // Bottom padding separates this total block from the next branch's header.
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                    KeyValueRow(
                        label = stringResource(R.string.reports_stock_branch_total),
                        value = qtyTotal(branch.qty, branch.reserved),
                    )
                    // Only the value line is drawn strong, with its colour chosen by valueColor
                    // from the branch value.
                    KeyValueRow(
                        label = stringResource(R.string.reports_stock_value),
                        value = money(branch.value),
                        strong = true,
                        valueColor = valueColor(branch.value),
                    )
                }
            }
        }
    }
}
