/*
 * Renders one component line of the product being edited as a composable function object, with a
 * title row holding a Remove button above a quantity stepper. Both controls call back into the
 * view model, keyed by the line's productId. Both are disabled while the shared UI state reports
 * busy.
 */
package il.co.elravio.amalim.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.QtyStepper

/**
 * state.value is read inside invoke, so recomposition picks up busy changes, but line is fixed at
 * construction, so a new qty needs a new instance.
 */
internal class ComponentLineItem(
    private val line: ComponentLine,
    private val model: ProductEditViewModel,
    private val state: State<ProductEditUi>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Component name with a remove action
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the name the leftover width, which keeps the Remove button at
                // its natural size at the row's end.
                Text(
                    line.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                )
                TextButton(
                    onClick = { model.removeComponent(line.productId) },
                    enabled = !state.value.busy,
                ) {
                    Text(stringResource(R.string.edit_remove))
                }
            }
            // Quantity of this component, at least 1
            QtyStepper(
                line.qty,
                { model.setComponentQty(line.productId, it) },
                min = 1,
                enabled = !state.value.busy,
            )
        }
    }
}
