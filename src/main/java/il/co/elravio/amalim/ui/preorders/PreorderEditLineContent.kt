/*
 * Renders one preorder line as a column: the name with a remove button, a quantity stepper, an
 * over-stock warning, a unit price field and the line total. Each edit goes to the view model
 * keyed by the line's productId. The editable flag, read from the ui state, hides the remove
 * button and disables the stepper and price field, so a locked preorder keeps the same layout but
 * cannot be changed.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.QtyStepper
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
internal fun PreorderEditLineContent(line: EditLine, vm: PreorderEditViewModel, ui: State<PreorderEditUi>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the name take the remaining width, which pushes the remove button to
            // the trailing edge.
            Text(line.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // When the preorder is not editable, the remove button is left out entirely rather
            // than shown disabled.
            if (ui.value.editable) {
                IconButton(onClick = { vm.removeLine(line.productId) }, modifier = Modifier.size(56.dp)) {
                    Icon(Icons.Filled.Close, stringResource(R.string.preorder_edit_remove_line))
                }
            }
        }
        // With min = 1 the stepper cannot reach zero, so a line can only be dropped through the
        // close button.
        QtyStepper(value = line.qty, onValueChange = { vm.setQty(line.productId, it) }, min = 1, enabled = ui.value.editable)
        // The warning needs a known stock level: available 3 with qty 5 shows it, and a null
        // available never does.
        if (line.available != null && line.qty > line.available) {
            Text(
                stringResource(R.string.preorder_edit_qty_over_available, line.available),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.Warn,
            )
        }
        // The field starts from priceSeed; hint is true when the line has no unitPrice yet.
        MoneyField(value = line.priceSeed, onValueChange = { vm.setPrice(line.productId, it) },
                   label = stringResource(R.string.preorder_edit_unit_price),
                   hint = line.unitPrice == null,
                   enabled = ui.value.editable)
        // Shows lineTotal as stored on the line, formatted by Money.display rather than recomputed
        // here.
        KeyValueRow(stringResource(R.string.common_total), Money.display(line.lineTotal))
    }
}
