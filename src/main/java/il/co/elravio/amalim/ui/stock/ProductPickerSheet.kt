package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.ProductPicker
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The product picker on a bottom sheet.
 *
 * @param rows the products to pick from
 * @param components set components, passed on to the picker
 * @param onPick fired with the chosen product
 * @param onDismiss called when the sheet is dismissed
 * @param showCost whether each card also shows the product's cost under it
 */
@Composable
fun ProductPickerSheet(
    rows: List<StockRow>,
    components: List<SetComponentEntity>,
    onPick: (StockRow) -> Unit,
    onDismiss: () -> Unit,
    showCost: Boolean = false,
) {
    // Sets are never offered here: their stock comes from their components, so they can't be
    // adjusted, transferred or made a component of another set.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The sheet only reports dismissal through onDismiss and never closes itself after a pick,
        // so onPick must also hide it if needed.
        ProductPicker(
            rows = rows,
            components = components,
            onPick = onPick,
            modifier = Modifier
                .fillMaxWidth()
                .height(560.dp),
            showSets = false,
            itemContent = if (showCost) { row -> CostLine(row) } else null,
        )
    }
}

/** The product's cost under its picker card; nothing when the cost is unknown. */
@Composable
private fun CostLine(row: StockRow) {
    row.product.cost?.let {
        Text(
            stringResource(R.string.picker_cost, money(it)),
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = AmalimColors.InkSoft,
        )
    }
}
