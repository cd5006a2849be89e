/*
 * A no-argument callback that forwards each call to the held view model's reload.
 */
package il.co.elravio.amalim.ui.sales

/**
 * Bound reference to SalesViewModel.reload.
 */
internal class ReloadReference(
    private val receiver: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.reload()
    }
}
