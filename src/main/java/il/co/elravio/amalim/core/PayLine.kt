package il.co.elravio.amalim.core

/** One row in the payment modal. `null` method = not chosen yet. */
data class PayLine(val id: Int, val method: PayMethod?, val amount: Long?, val note: String? = null) {
    /** A blank row has no method and no (or a zero) amount. */
    val isBlank: Boolean get() = method == null && (amount == null || amount == 0L)
    /**
     * A row with a method but amount zero is neither blank nor complete.
     */
    val isComplete: Boolean get() = method != null && amount != null && amount > 0L
}
