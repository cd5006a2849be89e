package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.data.api.PurchaseDto
import il.co.elravio.amalim.data.api.SupplierDto
import il.co.elravio.amalim.data.api.SupplierPaymentDto
import il.co.elravio.amalim.ui.components.Load

/**
 * The whole supplier-detail screen state. The [name]/[phone] header can show a cached name
 * before the [live] record is known. A null [debt] means "no number to show", never 0.
 */
data class SupplierUi(
    val isManager: Boolean = false,
    /** Cached name, shown before [live] resolves. */
    val name: String? = null,
    val phone: String? = null,
    val live: SupplierDto? = null,
    val liveTried: Boolean = false,
    val liveErrorRes: Int? = null,
    /** Null = render no number. */
    val debt: Long? = null,
    /** A debt failure, kept apart from "supplier not found". */
    val debtErrorRes: Int? = null,
    val tab: SupplierTab = SupplierTab.Purchases,
    val purchases: Load<List<PurchaseDto>> = Load.Loading,
    val payments: Load<List<SupplierPaymentDto>> = Load.Loading,
    /** branchId → name. */
    val branchNames: Map<String, String> = emptyMap(),
    val voidTarget: PurchaseDto? = null,
    val voidReason: String = "",
    val voidBusy: Boolean = false,
    val voidErrorRes: Int? = null,

    // ── Edit form ──
    val editOpen: Boolean = false,
    val editName: String = "",
    val editPhone: String = "",
    val editNotes: String = "",
    val editActive: Boolean = true,
    val editBusy: Boolean = false,
    val editErrorRes: Int? = null,
) {
    /** Nothing cached and the fetch came back without error → the supplier is gone (or a wrong id). */
    val notFound: Boolean get() = name == null && liveTried && liveErrorRes == null
    /** Nothing cached and the fetch FAILED → show a retry banner, NOT "not found". */
    val loadFailed: Boolean get() = name == null && liveErrorRes != null
    /**
     * The void action needs a non-blank reason; whitespace alone counts as empty. It is also
     * disabled while a void request is running, so a second tap can't send the same void twice.
     */
    val canVoid: Boolean get() = voidReason.isNotBlank() && !voidBusy
    /**
     * Save needs a non-blank name, while phone and notes may stay empty. It stays disabled while
     * editBusy is set, so a save already in flight can't be sent again.
     */
    val canSaveEdit: Boolean get() = editName.isNotBlank() && !editBusy
}
