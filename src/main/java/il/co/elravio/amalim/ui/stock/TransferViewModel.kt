/*
 * Runs a stock-transfer form that moves products from the session's active branch to another
 * branch. Session, catalog and connectivity flows are combined with a private form state into one
 * UI state that screens observe, while the form methods change only the form. submit reads that UI
 * state, marks the form busy and sends the lines to the stock repository. The result comes back
 * into the form as done, warnings or an error resource.
 */
package il.co.elravio.amalim.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.QtyLineDto
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.Flow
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

class TransferViewModel(private val graph: AppGraph) : ViewModel() {

    private val form = MutableStateFlow(TransferForm())
    private val session = graph.session.session.filterNotNull()
    /**
     * distinctUntilChanged stops session updates that keep the same branch from restarting the
     * stock-row query below.
     */
    private val branchId = session.map { it.activeBranchId }.distinctUntilChanged()
    /**
     * flatMapLatest drops the old branch's row query as soon as the active branch changes.
     */
    private val rows = branchId.flatMapLatest { graph.catalog.stockRows(it) }

    private val data: Flow<Data> = combine(
        branchId,
        graph.catalog.branches(),
        rows,
        graph.catalog.components(),
    ) { fromId, branches, rows, components ->
        Data(fromId, branches, rows, components)
    }

    /**
     * toId is cleared when it equals the source branch, and each line's available count is
     * refreshed from the current rows, keeping the stored value if the product has left them;
     * upstream stays active for 5 seconds after the last subscriber leaves.
     */
    val ui: StateFlow<TransferUi> = combine(data, form, graph.connectivity.online) { d, f, online ->
        val stockById = d.rows.associateBy { it.product.id }
        // Falls back to the raw product id when that product is not among the branch's stock rows.
        val nameOf = { id: String -> stockById[id]?.product?.displayName ?: id }
        TransferUi(
            loaded = true,
            fromId = d.fromId,
            fromName = d.branches.firstOrNull { it.id == d.fromId }?.name.orEmpty(),
            toId = f.toId?.takeIf { it != d.fromId },
            targets = d.branches.filter { it.id != d.fromId },
            rows = d.rows,
            components = d.components,
            lines = f.lines.map { l -> l.copy(available = stockById[l.productId]?.available ?: l.available) },
            note = f.note,
            showPicker = f.showPicker,
            online = online,
            busy = f.busy,
            errorRes = f.errorRes,
            warningsText = f.warnings?.takeIf { it.isNotEmpty() }?.let { StockLogic.warningsText(it, nameOf) },
            done = f.done,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TransferUi())

    fun setTo(id: String) = form.update { it.copy(toId = id, errorRes = null) }
    fun setNote(v: String) = form.update { it.copy(note = v) }
    fun openPicker() = form.update { it.copy(showPicker = true) }
    fun closePicker() = form.update { it.copy(showPicker = false) }

    fun addLine(row: StockRow) = form.update { f ->
        val existing = f.lines.firstOrNull { it.productId == row.product.id }
        val lines = if (existing != null) {
            // Picking a product already on the list raises its quantity by one instead of adding a
            // duplicate, so a line at 2 becomes 3.
            f.lines.map { if (it.productId == row.product.id) it.copy(qty = it.qty + 1) else it }
        } else {
            f.lines + TransferLine(row.product.id, row.product.displayName, 1, row.available)
        }
        f.copy(lines = lines, showPicker = false, errorRes = null)
    }

    fun setQty(productId: String, qty: Int) = form.update { f ->
        f.copy(lines = f.lines.map { if (it.productId == productId) it.copy(qty = qty.coerceAtLeast(1)) else it })
    }

    fun removeLine(productId: String) = form.update { f ->
        f.copy(lines = f.lines.filterNot { it.productId == productId })
    }

    fun submit() {
        val u = ui.value
        val to = u.toId ?: return
        if (!u.canSubmit) return
        // Skip if a transfer is already in flight
        if (form.getAndUpdate { it.copy(busy = true, errorRes = null) }.busy) return
        // A note that is blank after trimming is sent as null.
        val note = u.note.trim().ifBlank { null }
        // Lines are taken from the UI snapshot, so the quantities and target sent are those shown
        // when submit was called.
        val lines = u.lines.map { QtyLineDto(it.productId, it.qty) }
        viewModelScope.launch {
            try {
                val res = graph.stock.transfer(u.fromId, to, note, lines)
                // With warnings the form stays open, done is not set and the warnings are shown,
                // so finish is what closes the screen afterward.
                if (res.warnings.isEmpty()) form.update { it.copy(busy = false, done = true) }
                else form.update { it.copy(busy = false, warnings = res.warnings) }
            } catch (e: Exception) {
                // Clearing busy here lets the user submit again after a failure.
                form.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }

    fun finish() = form.update { it.copy(done = true) }

    /**
     * One snapshot of the branch id, branch list, stock rows and set components, emitted again
     * whenever any of them changes.
     */
    private data class Data(
        val fromId: String,
        val branches: List<BranchEntity>,
        val rows: List<StockRow>,
        val components: List<SetComponentEntity>,
    )
}
