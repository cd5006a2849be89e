/*
 * A no-argument callback that forwards each call to the held view model's prevDay.
 */
package il.co.elravio.amalim.ui.sales

/**
 * Bound reference to SalesViewModel.prevDay.
 */
internal class PrevDayReference(
    private val receiver: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.prevDay()
    }
}
