/*
 * Holds the suppliers screen state in one StateFlow, fed by two collectors that start at
 * construction: one mirrors the session's manager flag and fetches debts when that flag turns on,
 * the other copies the supplier list. Debts load on demand into a Load state. The create dialog
 * keeps draft fields, cannot close while a save is running, and publishes the new id until the
 * screen consumes it.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SuppliersViewModel(private val graph: AppGraph) : ViewModel() {
    private val _ui = MutableStateFlow(SuppliersUi())
    val ui: StateFlow<SuppliersUi> = _ui

    init {
        // Track the manager flag from the session; load debts when it turns on.
        viewModelScope.launch {
            graph.session.session.collect { s ->
                val mgr = s?.isManager == true
                // This is read before the update so that a fetch runs only on a false-to-true
                // change; repeated emissions with isManager true fetch once.
                val wasManager = _ui.value.isManager
                _ui.update { it.copy(isManager = mgr) }
                if (mgr && !wasManager) loadDebts()
            }
        }
        // Suppliers stream from the local database.
        viewModelScope.launch {
            graph.suppliers.suppliers().collect { list ->
                _ui.update { it.copy(suppliers = list) }
            }
        }
    }

    /** Screen entry: refresh the debts for managers. */
    fun onEnter() {
        if (_ui.value.isManager) loadDebts()
    }

    fun loadDebts() {
        // During a refresh the existing debts stay visible. Loading shows only on the first load
        // or on a retry after Failed.
        if (_ui.value.debts !is Load.Ready) _ui.update { it.copy(debts = Load.Loading) }
        viewModelScope.launch {
            try {
                val report = graph.reports.supplierDebts()
                // If a supplier id appears twice, associate keeps the debt from the last row.
                val map = report.rows.associate { it.supplierId to it.debt }
                _ui.update { it.copy(debts = Load.Ready(map)) }
            } catch (e: Exception) {
                _ui.update { it.copy(debts = Load.Failed(errorRes(e))) }
            }
        }
    }

    fun openDialog() = _ui.update { it.copy(dialogOpen = true, draftName = "", draftPhone = "", draftNotes = "", errorRes = null) }
    fun closeDialog() { if (!_ui.value.busy) _ui.update { it.copy(dialogOpen = false, errorRes = null) } }
    fun setName(v: String) = _ui.update { it.copy(draftName = v, errorRes = null) }
    fun setPhone(v: String) = _ui.update { it.copy(draftPhone = v, errorRes = null) }
    fun setNotes(v: String) = _ui.update { it.copy(draftNotes = v, errorRes = null) }

    fun create() {
        // Snapshot taken before launch, so the request uses the draft as it was when create was
        // called.
        val s = _ui.value
        if (!s.canCreate) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                val created = graph.suppliers.create(s.draftName, s.draftPhone, s.draftNotes)
                // createdId stays set until consumeCreated clears it.
                _ui.update { it.copy(dialogOpen = false, busy = false, createdId = created.id) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }

    fun consumeCreated() = _ui.update { it.copy(createdId = null) }
}
