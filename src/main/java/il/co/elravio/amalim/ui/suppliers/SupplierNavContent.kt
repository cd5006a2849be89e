/*
 * Draws the supplier screen's action buttons, and each tap navigates through the NavHostController
 * to a route built from the same supplierId; the receive button is always drawn.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.QuietButton

// Action buttons of the supplier screen; the pay button is shown to managers only.
internal class SupplierNavContent(
    private val nav: NavHostController,
    private val supplierId: String,
    private val ui: State<SupplierUi>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BigButton(
            stringResource(R.string.sup_receive),
            { nav.navigate(route = Routes.purchaseNew(supplierId)) }
        )
        // isManager is read during composition, so when it changes the pay button is added or
        // removed on the next recomposition.
        if (ui.value.isManager) {
            QuietButton(stringResource(R.string.sup_pay), {
                nav.navigate(route = Routes.supplierPay(supplierId))
            })
        }
    }
}
