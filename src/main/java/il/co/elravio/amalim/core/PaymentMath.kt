package il.co.elravio.amalim.core

/**
 * Payment rules. A payment is a purchase split into one or more [PayLine]s;
 * any shortfall between their sum and the total is reported as missing.
 */
object PaymentMath {

    /**
     * The amount still required to settle the sale after [alreadyPaid] (the
     * total of all earlier installments) and the complete [lines]. `0` = fully settled.
     */
    fun remaining(total: Long, lines: List<PayLine>, alreadyPaid: Long = 0L): Long =
        total - alreadyPaid - lines.filter { it.isComplete }.sumOf { it.amount!! }

    /**
     * Evaluate whether the cashier may complete the sale, plus how much cash to
     * give back. Returns [PayCheck.Ok] with the concrete [PayCheck.Ok.recorded] to
     * record (cash grouped into one line, with the change subtracted).
     *
     * A cash surplus over the total is returned as change; a credit line needs a
     * customer. With [alreadyPaid] > 0, that amount counts towards [total].
     */
    fun check(total: Long, lines: List<PayLine>, hasCustomer: Boolean,
              alreadyPaid: Long = 0L): PayCheck {
        // Earlier installments shrink what this call must cover; a negative result means the sale
        // was already overpaid, which the empty-lines case below accepts.
        val remaining = total - alreadyPaid
        val active = lines.filter { !it.isBlank }
        // Blank lines are dropped first, so only a half-filled line blocks the sale.
        if (active.any { !it.isComplete }) return PayCheck.Incomplete
        if (active.isEmpty()) return if (remaining <= 0) PayCheck.Ok(emptyList(), 0) else PayCheck.NoMethod

        // Any credit line without a customer blocks the sale, whatever its amount.
        if (!hasCustomer && active.any { it.method == PayMethod.Credit })
            return PayCheck.CreditNeedsCustomer

        val nonCash = active.filter { it.method != PayMethod.Cash }.sumOf { it.amount!! }
        val cashTendered = active.filter { it.method == PayMethod.Cash }.sumOf { it.amount!! }

        // Only cash may exceed what is due. A non-cash surplus cannot be returned as change.
        if (nonCash > remaining) return PayCheck.OverTotal

        val afterNonCash = remaining - nonCash
        val remainingAfterCash = afterNonCash - cashTendered
        if (remainingAfterCash > 0) return PayCheck.Missing(remainingAfterCash)
        val change = -remainingAfterCash
        // Example: remaining 100, card 30, cash 100 gives afterNonCash 70 and change 30. The card
        // is recorded as 30 and cash as 70, not the 100 tendered.
        val payments = active.filter { it.method != PayMethod.Cash }
            .map { RecordedPayment(it.method!!, it.amount!!, it.note) }.toMutableList()
        // When non-cash lines already cover the total, all tendered cash is change and no cash row
        // is recorded.
        if (afterNonCash > 0) {
            // Cash lines merge into one row that keeps only the first cash line's note.
            val cashNote = active.firstOrNull { it.method == PayMethod.Cash }?.note
            payments += RecordedPayment(PayMethod.Cash, afterNonCash, cashNote)
        }
        return PayCheck.Ok(payments, change)
    }
}
