/*
 * Shows the save button for the supplier edit form and calls saveEdit when tapped.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.BigButton

@Composable
internal fun SaveEditButton(vm: SupplierViewModel, ui: SupplierUi) {
    // The button is enabled only while canSaveEdit holds, and shows loading while editBusy is
    // true.
    BigButton(
        text = stringResource(R.string.common_save), onClick = vm::saveEdit,
        enabled = ui.canSaveEdit, loading = ui.editBusy,
    )
}
