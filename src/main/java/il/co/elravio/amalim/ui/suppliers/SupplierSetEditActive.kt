/*
 * Forwards each Boolean it receives to the view model's setEditActive.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierSetEditActive(private val viewModel: SupplierViewModel) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) = viewModel.setEditActive(active)
}
