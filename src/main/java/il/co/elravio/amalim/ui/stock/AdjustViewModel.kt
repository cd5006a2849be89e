/*
 * Builds the adjust screen's state from the session's active branch, that branch's stock rows, the
 * component list, connectivity and a local form, and turns the form into one stock adjustment
 * request. The mutation methods only change the private form flow; ui recombines it with the data
 * flows, so the screen reads everything from ui. submit reads ui.value, builds the line through
 * StockLogic.adjustLine, marks the form busy and calls graph.stock.adjust on viewModelScope, then
 * sets done or an error resource.
 */
package il.co.elravio.amalim.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Adjust screen: product picker + adjust mode + reason + note, submitted as a single
 * adjustment line for the active branch.
 */
class AdjustViewModel(private val graph: AppGraph, preselectedId: String?) : ViewModel() {

    /**
     * Holds only user input and request status; a preselected id that is missing from the rows or
     * belongs to a set resolves to no selection in ui.
     */
    private val form = MutableStateFlow(AdjustForm(selectedId = preselectedId))

    val ui: StateFlow<AdjustUi> = run {
        val session = graph.session.session.filterNotNull()
        // distinctUntilChanged stops unrelated session emissions from restarting the row query,
        // and flatMapLatest drops the old branch's query when the branch changes.
        val branchIdFlow = session.map { it.activeBranchId }.distinctUntilChanged()
        val rowsFlow = branchIdFlow.flatMapLatest { graph.catalog.stockRows(it) }
        // Grouped into a Triple so the outer combine takes three flows.
        val inputs = combine(branchIdFlow, rowsFlow, graph.catalog.components()) { branchId, rows, comps -> Triple(branchId, rows, comps) }
        val online = graph.connectivity.online
        combine(inputs, form, online) { (branchId, rows, comps), f, on ->
            val selected = f.selectedId?.let { id -> rows.firstOrNull { it.product.id == id && !it.product.isSet } }
            // Sets are excluded from selection above, so current is only computed for plain
            // products; with nothing selected it is 0. It is the on-hand count (with pending
            // deltas), not the available one, since a new count replaces on-hand and must keep the
            // reserved units.
            val current = selected?.let { it.qty + it.pendingDelta } ?: 0
            // newQty defaults to current clamped at zero until setNewQty stores a value, so
            // current -2 shows 0 and current 7 shows 7.
            AdjustUi(
                loaded = true,
                branchId = branchId,
                rows = rows,
                components = comps,
                selected = selected,
                current = current,
                mode = f.mode,
                newQty = f.newQty ?: maxOf(current, 0),
                delta = f.delta,
                reason = f.reason,
                note = f.note,
                online = on,
                busy = f.busy,
                errorRes = f.errorRes,
                done = f.done,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AdjustUi())

    // ---- mutations -------------------------------------------------------------------------
    fun pick(row: StockRow) {
        // Resetting newQty to null makes it re-default to the new product's current count.
        form.update { it.copy(selectedId = row.product.id, newQty = null, delta = 0, errorRes = null) }
    }
    fun clearProduct() { form.update { it.copy(selectedId = null, newQty = null, delta = 0, errorRes = null) } }
    fun setMode(m: AdjustMode) { form.update { it.copy(mode = m, errorRes = null) } }
    /**
     * Negative entries are stored as 0.
     */
    fun setNewQty(v: Int) { form.update { it.copy(newQty = maxOf(v, 0)) } }
    /**
     * Not clamped, so a negative delta removes units.
     */
    fun setDelta(v: Int) { form.update { it.copy(delta = v, errorRes = null) } }
    fun setReason(r: String) { form.update { it.copy(reason = r) } }
    fun setNote(v: String) { form.update { it.copy(note = v) } }

    fun submit() {
        val s = ui.value
        val sel = s.selected ?: return
        // Returns silently when AdjustUi reports the form cannot be submitted.
        if (!s.canSubmit) return
        val line = StockLogic.adjustLine(sel.product.id, s.mode, s.newQty, s.delta)
        // A null line is reported as a zero delta.
        if (line == null) { form.update { it.copy(errorRes = R.string.adjust_delta_zero) }; return }
        // Already submitting: the previous form state was busy, so don't launch a second request.
        if (form.getAndUpdate { it.copy(busy = true, errorRes = null) }.busy) return
        viewModelScope.launch {
            try {
                // Branch, reason and note come from the snapshot taken at the start of submit; a
                // blank note is sent as null.
                graph.stock.adjust(s.branchId, s.reason, s.note.trim().ifBlank { null }, listOf(line))
                form.update { it.copy(busy = false, done = true) }
            } catch (e: Exception) {
                // Clearing busy lets the user retry, and done stays false.
                form.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
