/*
 * Drives the customer edit form: with an id it loads that customer into the shared state,
 * otherwise it starts ready as an empty new-customer form. Field setters clear any error, and save
 * creates or updates the customer through the graph's customer store, writing the saved id or an
 * error resource back into the same state.
 */
package il.co.elravio.amalim.ui.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomerEditViewModel(
    private val graph: AppGraph,
    private val customerId: String?,
) : ViewModel() {

    /**
     * New-customer forms start Ready so canSave can pass at once; edit forms stay Loading until
     * load fills the fields.
     */
    private val _ui = MutableStateFlow(
        CustomerEditUi(isEdit = customerId != null, load = if (customerId == null) Load.Ready(Unit) else Load.Loading),
    )
    val ui: StateFlow<CustomerEditUi> = _ui

    init {
        if (customerId != null) load()
    }

    fun load() {
        val id = customerId ?: return
        _ui.update { it.copy(load = Load.Loading) }
        viewModelScope.launch {
            // If the customer isn't known yet, refresh the list and look again.
            val c = graph.customers.byIdOnce(id) ?: run {
                graph.customers.refresh(null)
                graph.customers.byIdOnce(id)
            }
            // A customer still missing after the refresh ends in a not-found failure rather than
            // Ready.
            if (c == null) _ui.update { it.copy(load = Load.Failed(R.string.customer_edit_not_found)) }
            else _ui.update {
                it.copy(
                    load = Load.Ready(Unit),
                    name = c.name,
                    phone = c.phone ?: "",
                    notes = c.notes ?: "",
                )
            }
        }
    }

    /**
     * Each edit clears errorRes, so a stale save error goes away once the user types.
     */
    fun setName(v: String) = _ui.update { it.copy(name = v, errorRes = null) }
    fun setPhone(v: String) = _ui.update { it.copy(phone = v, errorRes = null) }
    fun setNotes(v: String) = _ui.update { it.copy(notes = v, errorRes = null) }

    fun save() {
        // The snapshot is what gets saved, even if fields change while the request runs.
        val s = _ui.value
        if (!s.canSave) return
        // Setting busy makes canSave false, so repeated save calls return early until this one
        // ends.
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                if (customerId == null) {
                    val created = graph.customers.create(s.name, s.phone, s.notes)
                    _ui.update { it.copy(busy = false, savedId = created.id, created = true) }
                } else {
                    graph.customers.update(customerId, s.name, s.phone, s.notes)
                    _ui.update { it.copy(busy = false, savedId = customerId, created = false) }
                }
            } catch (e: Exception) {
                // Any exception resets busy so the user can retry.
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
