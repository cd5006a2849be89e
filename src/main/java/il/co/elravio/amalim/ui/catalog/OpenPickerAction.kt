/*
 * Function object that asks the product edit view model to open the picker.
 */
package il.co.elravio.amalim.ui.catalog

internal class OpenPickerAction(private val model: ProductEditViewModel) : () -> Unit {
    override fun invoke() { model.openPicker() }
}
