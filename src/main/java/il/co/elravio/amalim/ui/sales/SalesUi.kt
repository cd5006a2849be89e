package il.co.elravio.amalim.ui.sales

import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.ui.components.Load
import java.time.LocalDate

/** What the sale list shows: the selected day and its live sales list. */
data class SalesUi(
    val date: LocalDate = Dates.today(),
    val live: Load<List<SaleDto>> = Load.Loading,
)
