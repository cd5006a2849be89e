package il.co.elravio.amalim.ui.sale

import il.co.elravio.amalim.core.RecordedPayment

/** Summary of a just-completed sale. */
data class DoneSummary(
    val total: Long,
    val payments: List<RecordedPayment>,
    val change: Long,
    val customerName: String?,
)
