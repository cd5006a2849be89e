/*
 * Forwards each string it receives to the view model's setEditNotes.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierSetEditNotes(private val viewModel: SupplierViewModel) : (String) -> Unit {
    override fun invoke(notes: String) = viewModel.setEditNotes(notes)
}
