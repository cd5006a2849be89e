package il.co.elravio.amalim.ui.sale

import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PaymentMath
import il.co.elravio.amalim.data.db.CustomerEntity

/**
 * The single UiState for the whole sale wizard.
 * Derived validity is recomputed from [PaymentMath] over this state.
 */
data class SaleUi(
    val stage: SaleStage = SaleStage.Pick,

    // Cart
    val lines: List<CartLine> = emptyList(),
    val customer: CustomerEntity? = null,
    val note: String = "",
    /** Product id of the line whose price is being edited inline; null = closed. */
    val editingPriceId: String? = null,

    // Payment
    val payLines: List<PayLineUi> = PayLinesMath.initial(),
    val activePayLineId: Int = 1,

    // Checkout / error
    val busy: Boolean = false,
    val errorRes: Int? = null,

    // Done
    val done: DoneSummary? = null,
) {
    /**
     * These are getters, not stored fields, so copying the state with new lines can never leave
     * totals stale.
     */
    val total: Long get() = CartMath.total(lines)
    val discountTotal: Long get() = CartMath.discountTotal(lines)
    val itemCount: Int get() = CartMath.itemCount(lines)
    val canCheckout: Boolean get() = CartMath.canCheckout(lines)

    /**
     * Recomputed on every read from the current total, pay lines and whether a customer is
     * attached, so it never lags behind cart or customer edits.
     */
    val payCheck: PayCheck
        get() = PaymentMath.check(total, PayLinesMath.toPayLines(payLines), customer != null)
    /**
     * Derived from the same total as payCheck, so both always agree.
     */
    val remaining: Long get() = PayLinesMath.remaining(total, payLines)
}
