/*
 * Adapts the view model's openEdit call to a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierOpenEdit(private val viewModel: SupplierViewModel) : () -> Unit {
    override fun invoke() = viewModel.openEdit()
}
