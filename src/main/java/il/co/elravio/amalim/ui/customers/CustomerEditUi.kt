/*
 * Holds the customer edit form's state: field text, load and save status, error, and the saved id.
 */
package il.co.elravio.amalim.ui.customers

import il.co.elravio.amalim.ui.components.Load

data class CustomerEditUi(
    val isEdit: Boolean,
    val load: Load<Unit> = Load.Loading,
    val name: String = "",
    val phone: String = "",
    val notes: String = "",
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val savedId: String? = null,
    val created: Boolean = false,
) {
    /**
     * Saving needs a non-blank name, no save already running, and finished loading.
     */
    val canSave: Boolean get() = name.isNotBlank() && !busy && load is Load.Ready
}
