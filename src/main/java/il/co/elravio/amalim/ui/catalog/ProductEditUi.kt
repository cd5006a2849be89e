/*
 * Holds the screen state for creating or editing a catalog product, with derived flags that check
 * the entered fields and gate saving; valid depends only on field contents, while canSave depends
 * only on connectivity and whether work is in progress.
 */
package il.co.elravio.amalim.ui.catalog

import androidx.annotation.StringRes
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow

data class ProductEditUi(
    val loaded: Boolean = false,
    val isEdit: Boolean = false,
    val isManager: Boolean = false,
    val notFound: Boolean = false,
    val kind: String? = null,
    val name: String = "",
    val grade: String = "",
    val price: Long? = null,
    val cost: Long? = null,
    val costBlank: Boolean = true,
    val seedPrice: Long? = null,
    val seedCost: Long? = null,
    val active: Boolean = true,
    val components: List<ComponentLine> = emptyList(),
    val rows: List<StockRow> = emptyList(),
    val stockComponents: List<SetComponentEntity> = emptyList(),
    val showPicker: Boolean = false,
    val confirmDeactivate: Boolean = false,
    val online: Boolean = true,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val submitted: Boolean = false,
    val done: Boolean = false,
) {
    val isSet get() = kind == "set"
    val nameError get() = name.isBlank()
    /**
     * A missing or negative price fails, but zero passes.
     */
    val priceError get() = price == null || price < 0
    /**
     * Cost is only checked when costBlank is false, so an empty cost is allowed.
     */
    val costError get() = !costBlank && cost == null
    /**
     * Only the "set" kind checks components; for any other kind this is always false.
     */
    val componentsError get() = isSet && !CatalogLogic.componentsOk(components)

    /**
     * A null kind makes the state invalid whatever the fields hold.
     */
    val valid get() = kind != null && !nameError && !priceError && !costError && !componentsError
    val canSave get() = online && !busy

    /**
     * The label of the action beside save, which the active switch shares: a manager editing an
     * active product deactivates it, an inactive one is made active again; null when there is no
     * such action (creating, or not a manager).
     */
    @get:StringRes val auxLabel: Int? get() = when {
        !isEdit || !isManager -> null
        active -> R.string.edit_deactivate
        else -> R.string.edit_reactivate
    }
}
