package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PaymentMethodTiles
import il.co.elravio.amalim.ui.components.QtyStepper
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * One line of the collect screen: quantity and unit price can be changed, and the line removed
 * while it is not the last one.
 */
internal class LineCard(
    private val line: EditLine,
    private val model: PreorderCollectViewModel,
    private val state: State<PreorderCollectUi>,
) {
    @Composable
    operator fun invoke() {
        val busy = state.value.busy
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(line.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // The view model keeps at least one line, so the last one offers no remove button.
            if (state.value.lines.size > 1) {
                IconButton(onClick = { model.removeLine(line.productId) }, enabled = !busy) {
                    Icon(Icons.Filled.Close, stringResource(R.string.preorder_edit_remove_line))
                }
            }
        }
        QtyStepper(value = line.qty, onValueChange = { model.setQty(line.productId, it) }, min = 1, enabled = !busy)
        // The field keeps its own text; it starts at the price the preorder was taken at.
        MoneyField(
            value = line.priceSeed,
            onValueChange = { model.setPrice(line.productId, it) },
            label = stringResource(R.string.preorder_edit_unit_price),
            isError = line.unitPrice == null,
            enabled = !busy,
        )
        KeyValueRow(stringResource(R.string.common_total), Money.display(line.lineTotal))
    }
}

/** The collect totals: the lines' total, the deposit already paid, and the balance left. */
internal class TotalsCard(private val state: State<PreorderCollectUi>) {
    @Composable
    operator fun invoke() {
        val s = state.value
        KeyValueRow(stringResource(R.string.preorder_total), Money.display(s.total))
        KeyValueRow(stringResource(R.string.preorder_collect_deposit_line), Money.display(s.depositTotal))
        KeyValueRow(
            stringResource(R.string.preorder_balance),
            Money.display(s.due),
            strong = true,
            valueColor = if (s.due < 0) AmalimColors.Danger else AmalimColors.Navy,
        )
    }
}

/**
 * One tender row of the balance: its method and amount, removable while it is not the only row.
 * The amount field is rebuilt whenever the view model reseeds the row ([PayRow.seedVersion]).
 */
internal class PayRowCard(
    private val row: PayRow,
    private val model: PreorderCollectViewModel,
    private val state: State<PreorderCollectUi>,
) {
    @Composable
    operator fun invoke() {
        val busy = state.value.busy
        // Every preorder has a customer, so credit is offered here too.
        PaymentMethodTiles(method = row.line.method, onSelect = { model.setMethod(row.line.id, it) })
        key(row.seedVersion) {
            MoneyField(
                value = row.seed,
                onValueChange = { model.setAmount(row.line.id, it) },
                label = stringResource(R.string.preorder_collect_amount),
                enabled = !busy,
            )
        }
        if (state.value.payRows.size > 1) {
            QuietButton(
                stringResource(R.string.preorder_collect_remove_payment),
                { model.removePayRow(row.line.id) },
                enabled = !busy,
            )
        }
    }
}
