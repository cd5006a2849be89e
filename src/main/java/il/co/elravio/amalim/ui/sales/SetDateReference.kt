package il.co.elravio.amalim.ui.sales

import java.time.LocalDate

/**
 * Bound reference to SalesViewModel.setDate.
 */
internal class SetDateReference(
    private val receiver: SalesViewModel,
) : (LocalDate) -> Unit {
    override fun invoke(
        p1: LocalDate,
    ) {
        receiver.setDate(p1)
    }
}
