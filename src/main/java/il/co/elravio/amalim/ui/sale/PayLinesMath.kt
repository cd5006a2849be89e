package il.co.elravio.amalim.ui.sale

import il.co.elravio.amalim.core.PayLine
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.core.PaymentMath

/**
 * Pure pay-line logic with no Android dependencies. The "auto-fill the remainder" behaviour is kept
 * as is: choosing a method on a line without a positive amount seeds that line with the whole
 * remainder, and removing the last line falls back to a fresh initial line.
 */
internal object PayLinesMath {

    fun initial(): List<PayLineUi> = listOf(PayLineUi(id = 1, method = null, amount = null))

    fun toPayLines(lines: List<PayLineUi>): List<PayLine> =
        lines.map { it.toPayLine() }

    fun remaining(total: Long, lines: List<PayLineUi>): Long =
        PaymentMath.remaining(total, toPayLines(lines))

    /** Selecting/changing a method on [id]; a line without an amount grows to the whole remainder. */
    fun selectMethod(total: Long, lines: List<PayLineUi>, id: Int, method: PayMethod): List<PayLineUi> =
        lines.map { line ->
            if (line.id != id) return@map line
            // A zero or negative amount counts as no amount and gets reseeded.
            val hasAmount = line.amount?.let { it > 0 } == true
            if (hasAmount) {
                line.copy(method = method)           // line already has an amount — keep it
            } else {
                // Line with only the method — seed THIS line to the remainder the other lines leave.
                val others = lines.filter { it.id != id }
                // Null or non-positive amounts on the other lines are left to
                // PaymentMath.remaining; if they already cover or exceed the total, the negative
                // result is clamped to 0.
                val rest = PaymentMath.remaining(total, toPayLines(others)).coerceAtLeast(0)
                // Zero remainder leaves the amount null rather than 0, so the line still counts as
                // having no amount and a later method change reseeds it.
                val seed = rest.takeIf { it > 0 }
                line.copy(
                    method = method,
                    amount = seed,
                    seed = seed,
                    // Bump seedVersion so the screen resets the amount cursor to the seed (seed is a
                    // commit, not user typing).
                    seedVersion = line.seedVersion + 1,
                )
            }
        }

    fun setAmount(lines: List<PayLineUi>, id: Int, amount: Long?): List<PayLineUi> =
        lines.map { if (it.id == id) it.copy(amount = amount) else it }

    fun add(lines: List<PayLineUi>): List<PayLineUi> {
        // Ids come from the current max, not the count, so they stay unique after removals; e.g.
        // ids 1 and 3 give 4.
        val next = (lines.maxOfOrNull { it.id } ?: 0) + 1
        return lines + PayLineUi(id = next, method = null, amount = null)
    }

    fun remove(lines: List<PayLineUi>, id: Int): List<PayLineUi> {
        val kept = lines.filterNot { it.id == id }
        // The list is never empty; removing the only line restarts with id 1 and no method or
        // amount.
        return kept.ifEmpty { initial() }
    }
}
