/*
 * Lists a preorder's payments, marking refunds in the danger color, then shows the deposit total
 * and, unless the preorder is cancelled, the balance.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Payments ledger + deposit total + balance for one preorder. */
@Composable
fun PreorderPaymentsContent(dto: PreorderDto) {
    Column {
        // An empty ledger shows a placeholder yet still reaches the totals below.
        if (dto.payments.isEmpty()) {
            Text(
                stringResource(R.string.preorder_no_payments),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.InkSoft,
            )
        }
        // A payment counts as a refund if its kind says so or its amount is negative.
        dto.payments.forEach { p ->
            val isRefund = p.kind == "refund" || p.amount < 0
            // A dated refund reads refund · method · date; the date part is skipped when
            // Dates.full returns null.
            val label = buildString {
                if (isRefund) append(stringResource(R.string.preorder_refund)).append(" · ")
                append(stringResource(payMethodLabelRes(p.method)))
                Dates.full(p.receivedAt)?.let { append(" · ").append(it) }
            }
            KeyValueRow(label, Money.display(p.amount), valueColor = if (isRefund) AmalimColors.Danger else AmalimColors.Ink)
        }
        KeyValueRow(stringResource(R.string.preorder_deposit_total), Money.display(dto.depositTotal))
        // Cancelled preorders omit the balance; otherwise a positive balance shows in the warning
        // color, and zero or less in the success color.
        if (dto.status != "cancelled") {
            KeyValueRow(
                stringResource(R.string.preorder_balance),
                Money.display(dto.balance),
                strong = true,
                valueColor = if (dto.balance > 0) AmalimColors.Warn else AmalimColors.Success,
            )
        }
    }
}
