/*
 * A no-argument callback that forwards each call to the held view model's nextDay.
 */
package il.co.elravio.amalim.ui.sales

/**
 * Bound reference to SalesViewModel.nextDay.
 */
internal class NextDayReference(
    private val receiver: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.nextDay()
    }
}
