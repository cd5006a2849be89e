package il.co.elravio.amalim.core

/** Outcome of validating the payment breakdown. */
sealed interface PayCheck {
    data object NoMethod : PayCheck
    data object Incomplete : PayCheck
    /**
     * amount is the agorot still uncovered by the lines.
     */
    data class Missing(val amount: Long) : PayCheck
    data object OverTotal : PayCheck
    /** Credit was chosen without a customer. */
    data object CreditNeedsCustomer : PayCheck

    /**
     * change is whatever was paid beyond the total, in agorot.
     */
    data class Ok(val recorded: List<RecordedPayment>, val change: Long) : PayCheck
}
