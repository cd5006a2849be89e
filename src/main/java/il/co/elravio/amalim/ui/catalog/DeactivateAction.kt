/*
 * Function object that forwards a call to the view model's deactivate.
 */
package il.co.elravio.amalim.ui.catalog

internal class DeactivateAction(private val model: ProductEditViewModel) : () -> Unit {
    override fun invoke() = model.deactivate()
}
