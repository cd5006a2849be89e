/*
 * Adapts the view model's retryAll call to a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

internal class SupplierRetryAll(private val viewModel: SupplierViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryAll()
}
