package il.co.elravio.amalim.core

/** A payment row as stored on a closed purchase. */
data class RecordedPayment(val method: PayMethod, val amount: Long, val note: String? = null)
