/*
 * Renders one KeyValueRow for the debt held in the SupplierUi state and formats the agorot amount
 * with Money.display; because ui.value is read during composition, the row recomposes whenever
 * that state changes.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.theme.AmalimColors

// Shows the supplier's debt, highlighted when positive.
internal class SupplierDebtRow(private val ui: State<SupplierUi>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        KeyValueRow(
            label = stringResource(id = R.string.sup_debt),
            value = Money.display(agorot = ui.value.debt!!),
            monoValue = true,
            valueColor =
                if (
                    ui.value.debt!! > 0
                ) {
                    // Both reads use !!, so debt must be non-null whenever this row is composed; a
                    // debt of 0 is not positive and keeps Ink.
                    AmalimColors.Danger
                } else {
                    AmalimColors.Ink
                }
        )
    }
}
