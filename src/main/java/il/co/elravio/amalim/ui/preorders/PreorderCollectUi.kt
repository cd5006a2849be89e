package il.co.elravio.amalim.ui.preorders

import androidx.annotation.StringRes
import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PayLine
import il.co.elravio.amalim.core.PaymentMath
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Load

/**
 * The default payRows holds one starting tender row.
 */
data class PreorderCollectUi(
    val load: Load<PreorderDto> = Load.Loading,
    val lines: List<EditLine> = emptyList(),
    val depositTotal: Long = 0,
    val collectable: Boolean = true,
    /** The remaining balance's tender rows (multi-payment). */
    val payRows: List<PayRow> = listOf(PayRow(PayLine(1, null, null))),
    val note: String = "",
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    /** Non-null once collected. */
    val doneSaleId: String? = null,
) {
    val total: Long get() = lines.linesTotal()
    /**
     * Goes negative when the deposit exceeds the total, e.g. total 80, deposit 100 gives due −20.
     */
    val due: Long get() = total - depositTotal
    val depositExceeds: Boolean get() = depositTotal > total

    /** The tender rows that will be sent. Balance ≤ 0 ⇒ fully paid by the
     *  deposit ⇒ no rows. */
    val payLines: List<PayLine>
        get() = if (due <= 0) emptyList() else payRows.map { it.line }

    /**
     * [PaymentMath.check] against the REMAINING due (total − deposit). Every preorder has a
     * customer, so a credit row is accepted.
     */
    val check: PayCheck
        get() = PaymentMath.check(total, payLines, hasCustomer = true, alreadyPaid = depositTotal)

    /** Remaining due after the entered tender rows. */
    val remaining: Long get() = PaymentMath.remaining(total, payLines, alreadyPaid = depositTotal)

    /**
     * Collecting needs no in-flight request, a collectable preorder, a deposit that does not
     * exceed the total, every line complete and a passing payment check. A deposit larger than the
     * total blocks collection even though payLines is then empty.
     */
    val canCollect: Boolean
        get() = !busy && collectable && !depositExceeds && lines.allComplete() && check is PayCheck.Ok
}
