/*
 * Shows a supplier's purchases as a scrolling list with one PurchaseRow per PurchaseDto, taking
 * branch names and manager status from SupplierUi.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.data.api.PurchaseDto

@Composable
internal fun SupplierPurchaseList(
    list: List<PurchaseDto>,
    ui: SupplierUi,
    vm: SupplierViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Rows are keyed by purchase id so each row keeps its state when the list changes, which
        // means ids must be unique. Voiding is offered only to managers and only for purchases
        // whose status is not exactly "voided".
        items(list, key = { it.id }) { purchase ->
            PurchaseRow(
                purchase = purchase,
                branchName = ui.branchNames[purchase.branchId],
                canVoid = ui.isManager && purchase.status != "voided",
                onClick = SupplierOpenVoid(vm, purchase),
            )
        }
    }
}
