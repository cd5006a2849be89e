/*
 * Adapts the view model's loadPurchases call to a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierLoadPurchases(private val viewModel: SupplierViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadPurchases()
}
