/*
 * Emits two 56 dp tabs, one for each of the purchases and payments values. A tab is selected when
 * ui.value.tab equals it, and a tap only calls vm.setTab, so the highlight moves once the view
 * model updates the state.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R

// Purchases / payments tab switcher.
internal class SupplierTabs(private val vm: SupplierViewModel, private val ui: State<SupplierUi>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The order of these two calls sets the order in which the tabs are laid out.
        Tab(selected = ui.value.tab == SupplierTab.Purchases, onClick = { vm.setTab(tab = SupplierTab.Purchases) }, modifier = Modifier.height(56.dp), text = { Text(stringResource(R.string.sup_tab_purchases)) })
        Tab(selected = ui.value.tab == SupplierTab.Payments, onClick = { vm.setTab(tab = SupplierTab.Payments) }, modifier = Modifier.height(56.dp), text = { Text(stringResource(R.string.sup_tab_payments)) })
    }
}
