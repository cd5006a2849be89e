/*
 * Adapts the view model's loadDebt call to a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierLoadDebt(private val viewModel: SupplierViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadDebt()
}
