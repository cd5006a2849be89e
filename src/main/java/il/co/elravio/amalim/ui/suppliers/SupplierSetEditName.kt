/*
 * Forwards each string it receives to the view model's setEditName.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierSetEditName(private val viewModel: SupplierViewModel) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.setEditName(name)
}
