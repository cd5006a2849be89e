/*
 * Immutable state for a suppliers screen: the supplier list, debt totals that load on their own,
 * and a create dialog's draft fields, error and busy flags.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.annotation.StringRes
import il.co.elravio.amalim.data.db.SupplierEntity
import il.co.elravio.amalim.ui.components.Load

data class SuppliersUi(
    val isManager: Boolean = false,
    val suppliers: List<SupplierEntity> = emptyList(),
    val debts: Load<Map<String, Long>> = Load.Loading,
    // create dialog
    val dialogOpen: Boolean = false,
    val draftName: String = "",
    val draftPhone: String = "",
    val draftNotes: String = "",
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val createdId: String? = null,
) {
    /**
     * False for a blank or whitespace-only name like "  ", or while busy.
     */
    val canCreate: Boolean get() = draftName.isNotBlank() && !busy
}
