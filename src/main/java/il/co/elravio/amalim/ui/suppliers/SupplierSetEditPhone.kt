/*
 * Forwards each string it receives to the view model's setEditPhone.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierSetEditPhone(private val viewModel: SupplierViewModel) : (String) -> Unit {
    override fun invoke(phone: String) = viewModel.setEditPhone(phone)
}
