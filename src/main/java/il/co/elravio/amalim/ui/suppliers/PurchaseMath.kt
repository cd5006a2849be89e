package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.PurchaseLineInput
import il.co.elravio.amalim.data.api.StockWarning
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes

object PurchaseMath {

    /** The grand total of the receipt — lines with an undetermined cost
     *  contribute nothing here. */
    fun total(lines: List<PurchaseDraftLine>): Long =
        lines.sumOf { it.lineTotal ?: 0L }

    /**
     * An empty list can't be submitted, and one line with no cost blocks the whole receipt.
     */
    fun canSubmit(lines: List<PurchaseDraftLine>): Boolean =
        lines.isNotEmpty() && lines.all(PurchaseDraftLine::isValid)

    /** Wire payload in cart order; a missing unit cost is sent as 0. */
    fun toInputs(lines: List<PurchaseDraftLine>): List<PurchaseLineInput> =
        lines.map { PurchaseLineInput(it.productId, it.qty, it.unitCost ?: 0L) }

    /** Adds the product, or bumps qty when it is already in the list.
     *  A new line seeds its unit cost from [defaultCost]. */
    fun add(
        lines: List<PurchaseDraftLine>,
        productId: String,
        name: String,
        defaultCost: Long?,
    ): List<PurchaseDraftLine> {
        // Product ids are kept unique in the list, so re-adding finds at most one line to bump.
        val i = lines.indexOfFirst { it.productId == productId }
        return if (i >= 0) {
            lines.mapIndexed { index, line ->
                if (index == i) line.copy(qty = line.qty + 1) else line
            }
        } else {
            // A new line starts at qty 1, and seedCost records the default so later edits can be
            // compared to it.
            lines + PurchaseDraftLine(productId, name, 1, defaultCost, defaultCost)
        }
    }

    /**
     * Qty never drops below 1, so 0 or a negative value leaves a line of 1; removal goes through
     * remove.
     */
    fun setQty(
        lines: List<PurchaseDraftLine>,
        productId: String,
        qty: Int,
    ): List<PurchaseDraftLine> =
        lines.map { if (it.productId == productId) it.copy(qty = qty.coerceAtLeast(1)) else it }

    /** Sets the unit cost of the matching line; a null cost is kept as is. */
    fun setCost(
        lines: List<PurchaseDraftLine>,
        productId: String,
        cost: Long?,
    ): List<PurchaseDraftLine> =
        lines.map { if (it.productId == productId) it.copy(unitCost = cost) else it }

    fun remove(
        lines: List<PurchaseDraftLine>,
        productId: String,
    ): List<PurchaseDraftLine> =
        lines.filter { it.productId != productId }

    /** Warnings for display. A warned product's name comes from this
     *  receipt's own lines, then from [rowNames], and only then from the
     *  product id. */
    fun warningsOf(
        warnings: List<StockWarning>,
        lines: List<PurchaseDraftLine>,
        rowNames: Map<String, String>,
    ): List<ReceiveWarning> {
        // If a product appeared twice, the later line's name would win in this map.
        val names = lines.associate { it.productId to it.name }
        // Output keeps the order and count of the warnings, one entry each.
        return warnings.map { warning ->
            ReceiveWarning(
                names[warning.productId]
                    ?: rowNames[warning.productId]
                    ?: warning.productId,
                warning.qtyAfter,
            )
        }
    }
}

/** Receipt-specific error messages; any other error falls back to
 *  [errorRes]. */
fun purchaseErrorRes(t: Throwable): Int = when (errorCode(t)) {
    "set_not_purchasable" -> R.string.sup_error_set
    "inactive_product" -> R.string.sup_error_inactive
    "already_voided" -> R.string.sup_error_already_voided
    else -> errorRes(t)
}
