/*
 * A one-argument callback that passes the given LocalDate unchanged to the held view model's
 * setDate.
 */
package il.co.elravio.amalim.ui.sales

import java.time.LocalDate

/**
 * Bound reference to SalesViewModel.setDate.
 */
internal class SetDateReference(
    private val receiver: SalesViewModel,
) : (LocalDate) -> Unit {
    override fun invoke(
        date: LocalDate,
    ) {
        receiver.setDate(date)
    }
}
