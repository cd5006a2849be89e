/*
 * Holds the immutable state of a supplier payment form, with submission gated by one derived flag.
 */
package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.core.PayMethod

/** State for a supplier payment. */
data class SupplierPayUi(
    val isManager: Boolean? = null,
    val supplierName: String? = null,
    val amount: Long? = null,
    val method: PayMethod? = null,
    val note: String = "",
    val online: Boolean = true,
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val done: Boolean = false,
) {
    /**
     * A null amount counts as zero, so submitting needs a positive amount.
     */
    val canSubmit: Boolean get() = (amount ?: 0L) > 0 && method != null && online && !busy
}
