/*
 * Function object that forwards a call to the view model's dismissDeactivate.
 */
package il.co.elravio.amalim.ui.catalog

internal class DismissDeactivateAction(private val model: ProductEditViewModel) : () -> Unit {
    override fun invoke() = model.dismissDeactivate()
}
