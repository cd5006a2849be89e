package il.co.elravio.amalim.ui.preorders

import androidx.annotation.StringRes
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.ui.components.Load

/** State of the pre-order edit screen. `canSave` gates saving. */
data class PreorderEditUi(
    /** True in edit mode. */
    val isEdit: Boolean,
    val load: Load<Unit> = Load.Loading,
    /** False when the pre-order can no longer be edited. */
    val editable: Boolean = true,
    val customer: CustomerEntity? = null,
    val lines: List<EditLine> = emptyList(),
    val pickupText: String = "",
    val note: String = "",
    val depositAmount: Long? = null,
    val depositMethod: PayMethod? = null,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val savedId: String? = null,
) {
    /** Sum of the line totals. */
    val total: Long get() = lines.linesTotal()

    /**
     * Holds only when PickupDate accepts the typed text, so a half-typed date blocks saving;
     * a blank one is allowed.
     */
    val pickupValid: Boolean get() = PickupDate.isValid(pickupText)

    /**
     * Either a positive amount or a chosen method counts as starting a deposit, so picking a
     * method alone still forces validation.
     */
    val depositStarted: Boolean get() = (depositAmount ?: 0L) > 0L || depositMethod != null

    /** A started deposit needs a positive amount and a method, and must not exceed the total. */
    val depositValid: Boolean
        get() = if (!depositStarted) {
            // No deposit at all is allowed, including an amount of 0 with no method.
            true
        } else {
            (depositAmount ?: 0L) > 0L && depositMethod != null && depositAmount!! <= total
        }

    /**
     * Also requires at least one line, every line complete and a positive total, so a customer
     * with only zero-priced lines cannot save.
     */
    val canSave: Boolean
        get() = editable && !busy && customer != null && lines.allComplete() && total > 0L &&
            pickupValid && depositValid
}
