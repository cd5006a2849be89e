/*
 * Adapts the view model's closeEdit call to a plain no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierCloseEdit(private val viewModel: SupplierViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeEdit()
}
