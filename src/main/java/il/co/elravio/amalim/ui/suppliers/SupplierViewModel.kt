package il.co.elravio.amalim.ui.suppliers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.PurchaseDto
import il.co.elravio.amalim.data.api.SupplierUpsertRequest
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One supplier's statement. Non-managers see purchases only; managers also get
 * payments, debt, edit & void. The name/phone header comes from the local supplier
 * list; the live fetch fills in `live`. */
class SupplierViewModel(private val graph: AppGraph, private val supplierId: String) : ViewModel() {
    private val _ui = MutableStateFlow(SupplierUi())
    val ui: StateFlow<SupplierUi> = _ui

    private var started = false

    init {
        // Role first, then the branch-name map from the local catalog.
        viewModelScope.launch {
            val session = graph.session.sessionOnce()
            // A null session counts as non-manager, so payments and debt are never requested for
            // it.
            _ui.update { it.copy(isManager = session?.isManager == true) }
            _ui.update { it.copy(branchNames = graph.catalog.branchesOnce().associate { b -> b.id to b.name }) }
            // This must follow the isManager update, because reload reads isManager to decide
            // whether to load payments and debt.
            reload()              // purchases (+ manager: payments, debt)
            loadLive()            // fetch the live supplier record
            // Set only after the first load finishes, so onEnter does not start a second,
            // overlapping load while init is still running.
            started = true
        }
        viewModelScope.launch {
            graph.suppliers.suppliers().collect { list ->
                val s = list.firstOrNull { it.id == supplierId } ?: return@collect
                _ui.update { it.copy(name = s.name, phone = s.phone) }
            }
        }
    }

    fun onEnter() { if (started) reload() }

    fun setTab(tab: SupplierTab) = _ui.update { it.copy(tab = tab) }

    fun reload() {
        loadPurchases()
        if (_ui.value.isManager) { loadPayments(); loadDebt() }
    }

    // ---- Purchases (any role) ----
    fun loadPurchases() {
        // Loading is shown only before the first success, so a later reload keeps the old list on
        // screen until new data arrives.
        if (_ui.value.purchases !is Load.Ready) _ui.update { it.copy(purchases = Load.Loading) }
        viewModelScope.launch {
            try {
                // Managers ask for all branches; others ask for their active branch.
                val branchId = if (_ui.value.isManager) "all" else graph.session.activeBranchOnce() ?: return@launch
                val all = graph.suppliers.purchases(branchId, supplierId)
                val mine = all.sortedByDescending { it.purchasedAt }
                _ui.update { it.copy(purchases = Load.Ready(mine)) }
            } catch (e: Exception) {
                _ui.update { it.copy(purchases = Load.Failed(errorRes(e))) }
            }
        }
    }

    // ---- Payments (manager only) ----
    fun loadPayments() {
        if (_ui.value.payments !is Load.Ready) _ui.update { it.copy(payments = Load.Loading) }
        viewModelScope.launch {
            try {
                val p = graph.suppliers.payments(supplierId).sortedByDescending { it.paidAt }
                _ui.update { it.copy(payments = Load.Ready(p)) }
            } catch (e: Exception) {
                _ui.update { it.copy(payments = Load.Failed(errorRes(e))) }
            }
        }
    }

    // ---- Debt (manager only): from the supplier-debts report ----
    fun loadDebt() {
        if (!_ui.value.isManager) return
        _ui.update { it.copy(debtErrorRes = null) }
        viewModelScope.launch {
            try {
                val report = graph.reports.supplierDebts()
                // A supplier with no row in the report is shown as owing 0, the same as a loaded
                // zero debt.
                val d = report.rows.firstOrNull { it.supplierId == supplierId }?.debt ?: 0L
                _ui.update { it.copy(debt = d, debtErrorRes = null) }
            } catch (e: Exception) {
                // Only debtErrorRes is set here, so the screen keeps showing the last debt it loaded
                // while it reports the failure.
                _ui.update { it.copy(debtErrorRes = errorRes(e)) }   // debt is left unchanged
            }
        }
    }

    // ---- Live identity fetch (warms edit form + flags; non-fatal) ----
    fun loadLive() {
        _ui.update { it.copy(liveErrorRes = null) }
        viewModelScope.launch {
            try {
                // Pass true so inactive suppliers are included too.
                val found = graph.suppliers.suppliersLive(true).firstOrNull { it.id == supplierId }
                // Names from the local list win, so the live record only fills a blank header and
                // never overwrites it.
                _ui.update { it.copy(name = it.name ?: found?.name, phone = it.phone ?: found?.phone,
                                     live = found ?: it.live, liveTried = true, liveErrorRes = null) }
            } catch (e: Exception) {
                // liveTried becomes true even on failure, so the screen stops waiting while live
                // stays null.
                _ui.update { it.copy(liveTried = true, liveErrorRes = errorRes(e)) }
            }
        }
    }

    fun retryAll() { loadLive(); reload() }

    // ---- Void purchase ----
    fun openVoid(purchase: PurchaseDto) =
        _ui.update { it.copy(voidTarget = purchase, voidReason = "", voidErrorRes = null) }
    /**
     * Closing is blocked while a void is in flight, so its result still finds the dialog open.
     */
    fun closeVoid() { if (!_ui.value.voidBusy) _ui.update { it.copy(voidTarget = null, voidErrorRes = null) } }
    fun setVoidReason(v: String) = _ui.update { it.copy(voidReason = v, voidErrorRes = null) }

    fun confirmVoid() {
        val s = _ui.value
        // The state snapshot is taken once, so the reason sent is the one shown at the moment of
        // confirming.
        val target = s.voidTarget ?: return
        if (!s.canVoid) return
        _ui.update { it.copy(voidBusy = true, voidErrorRes = null) }
        viewModelScope.launch {
            try {
                // The reason is trimmed before sending, so surrounding whitespace never reaches
                // the server.
                graph.suppliers.voidPurchase(target.id, s.voidReason.trim())
                // voidReason is left as it is, and openVoid clears it the next time the dialog
                // opens.
                _ui.update { it.copy(voidTarget = null, voidBusy = false) }
                // Reload purchases and debt after a void.
                loadPurchases(); loadDebt()
            } catch (e: Exception) {
                _ui.update { it.copy(voidBusy = false, voidErrorRes = purchaseErrorRes(e)) }
            }
        }
    }

    // ---- Edit supplier ----
    fun openEdit() {
        // Notes and active state come only from the live record, so without it they default to
        // empty and active.
        _ui.update { it.copy(editOpen = true,
            editName = it.name ?: it.live?.name ?: "",
            editPhone = it.phone ?: it.live?.phone ?: "",
            editNotes = it.live?.notes ?: "",
            editActive = it.live?.isActive ?: true,
            editErrorRes = null) }
    }
    fun closeEdit() { if (!_ui.value.editBusy) _ui.update { it.copy(editOpen = false, editErrorRes = null) } }
    fun setEditName(v: String) = _ui.update { it.copy(editName = v, editErrorRes = null) }
    fun setEditPhone(v: String) = _ui.update { it.copy(editPhone = v, editErrorRes = null) }
    fun setEditNotes(v: String) = _ui.update { it.copy(editNotes = v, editErrorRes = null) }
    fun setEditActive(v: Boolean) = _ui.update { it.copy(editActive = v, editErrorRes = null) }

    fun saveEdit() {
        val s = _ui.value
        if (!s.canSaveEdit) return
        _ui.update { it.copy(editBusy = true, editErrorRes = null) }
        viewModelScope.launch {
            try {
                // Notes and isActive are sent only when the live record is loaded.
                val body = SupplierUpsertRequest(
                    name = s.editName.trim(),
                    phone = s.editPhone.trim(),
                    notes = if (s.live != null) s.editNotes.trim() else null,
                    isActive = if (s.live != null) s.editActive else null,
                )
                val updated = graph.suppliers.update(supplierId, body)
                // The server response replaces name, phone and live, so the header shows the saved
                // values.
                _ui.update { it.copy(name = updated.name, phone = updated.phone, live = updated,
                                     liveTried = true, liveErrorRes = null,
                                     editOpen = false, editBusy = false) }
            } catch (e: Exception) {
                _ui.update { it.copy(editBusy = false, editErrorRes = errorRes(e)) }
            }
        }
    }
}
