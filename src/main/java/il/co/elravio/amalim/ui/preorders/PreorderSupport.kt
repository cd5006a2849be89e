package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.data.api.SaleLineInput

/** Sum of the lines' totals. */
internal fun List<EditLine>.linesTotal(): Long = sumOf { it.lineTotal }

/**
 * An empty list counts as incomplete, not vacuously complete.
 */
internal fun List<EditLine>.allComplete(): Boolean = isNotEmpty() && all { it.isComplete }

/** A line without a price is sent with a unit price of 0. */
internal fun List<EditLine>.toSaleLines(): List<SaleLineInput> =
    map { SaleLineInput(productId = it.productId, qty = it.qty, unitPrice = it.unitPrice ?: 0L) }
