/*
 * Holds the immutable state of the new-purchase screen: chosen supplier and branch, draft lines,
 * note, and flags for connectivity, progress, errors and the picker. The total and display names
 * are computed on each read from the stored lists and ids, so a copy with new lines or ids stays
 * consistent.
 */
package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.data.db.SupplierEntity

/** State for a new purchase. `total`/`supplierName`/`branchName` derived. */
data class PurchaseNewUi(
    val isManager: Boolean = false,
    val suppliers: List<SupplierEntity> = emptyList(),
    val supplierId: String? = null,
    val supplierLocked: Boolean = false,
    val branches: List<BranchEntity> = emptyList(),
    val branchId: String? = null,
    val rows: List<StockRow> = emptyList(),
    val components: List<SetComponentEntity> = emptyList(),
    val lines: List<PurchaseDraftLine> = emptyList(),
    val note: String = "",
    val online: Boolean = true,
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val pickerOpen: Boolean = false,
    val doneWarnings: List<ReceiveWarning>? = null,
) {
    /**
     * Recomputed from lines on every read, never cached.
     */
    val total: Long get() = PurchaseMath.total(lines)
    /**
     * Null when no supplier is chosen or the id matches none; the first match wins.
     */
    val supplierName: String? get() = suppliers.firstOrNull { it.id == supplierId }?.name
    val branchName: String? get() = branches.firstOrNull { it.id == branchId }?.name
    /** Receive requires both ends chosen and a valid draft. */
    val canSubmit: Boolean
        get() = supplierId != null && branchId != null &&
            PurchaseMath.canSubmit(lines) && online && !busy
}
