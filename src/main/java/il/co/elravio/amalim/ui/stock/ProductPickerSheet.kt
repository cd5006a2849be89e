package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.ProductPicker

/**
 * The product picker on a bottom sheet.
 *
 * @param rows the products to pick from
 * @param components set components, passed on to the picker
 * @param onPick fired with the chosen product
 * @param onDismiss called when the sheet is dismissed
 * @param showCost whether the picker shows the price on the card
 */
@Composable
fun ProductPickerSheet(
    rows: List<StockRow>,
    components: List<SetComponentEntity>,
    onPick: (StockRow) -> Unit,
    onDismiss: () -> Unit,
    showCost: Boolean = false,
) {
    // The trailing unnamed false fills the picker's next positional parameter after showCost;
    // reordering the picker's parameters would silently change its meaning.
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
            showCost = showCost,
            false,
        )
    }
}
