/*
 * Holds a checkout screen's whole state as one SaleUi value and moves it through the Pick, Cart,
 * Pay and Done stages. Each move is a guarded update that returns the state unchanged when the
 * current stage or data does not allow it, so complete() only works after goToPay has accepted a
 * checkable cart. Cart and payment arithmetic is delegated to CartMath and PayLinesMath, whose
 * results are stored as they come back. Branch, stock and outbox data arrive as flows from the
 * graph and are shared as StateFlows, and queued follows the outbox row keyed by clientSaleId
 * after complete() enqueues the draft.
 */
package il.co.elravio.amalim.ui.sale

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SaleViewModel(internal val graph: AppGraph) : ViewModel() {

    /** Set while the sale is being (or has been) handed to the outbox. */
    private var enqueued = false

    /** The sale's identity, generated once per ViewModel and reused across retries. */
    val clientSaleId: String = Ulid.next()

    /**
     * Every mutator goes through update, which applies its lambda atomically to the latest value,
     * so a launched coroutine and a UI handler cannot overwrite each other's change.
     */
    private val _ui = MutableStateFlow(SaleUi())
    val ui: StateFlow<SaleUi> = _ui

    /**
     * The value is null until both flows emit, and it stays null when the active id matches no
     * branch.
     */
    val branchName: StateFlow<String?> = stateOf(
        null,
        combine(graph.session.activeBranchId, graph.catalog.branches()) { id, all -> all.firstOrNull { it.id == id }?.name },
    )
    /**
     * filterNotNull skips the query while no branch is active, and distinctUntilChanged stops a
     * repeated id from restarting it. flatMapLatest cancels the previous branch's stock query when
     * the branch changes.
     */
    val rows: StateFlow<List<StockRow>> = stateOf(
        emptyList(),
        graph.session.activeBranchId.filterNotNull().distinctUntilChanged().flatMapLatest { graph.catalog.stockRows(it) },
    )
    val components: StateFlow<List<SetComponentEntity>> = stateOf(emptyList(), graph.catalog.components())
    val online: StateFlow<Boolean> = graph.connectivity.online
    /** Reactive delivery-status of *this* sale, from the outbox row.
     *  Sent once there is no outbox row left. */
    val queued: StateFlow<QueuedStatus> = stateOf(
        QueuedStatus.Pending,
        graph.sales.queuedRow(clientSaleId).map { row ->
            when {
                row == null -> QueuedStatus.Sent
                // The state is compared as a plain string, so any value other than "failed" counts
                // as Pending.
                row.state == "failed" -> QueuedStatus.Failed
                else -> QueuedStatus.Pending
            }
        },
    )

    /**
     * Upstream collection continues for 5 seconds after the last collector leaves, so a brief
     * unsubscribe does not restart the query. Until the first emission, collectors see the initial
     * value.
     */
    private fun <T> stateOf(initial: T, flow: Flow<T>): StateFlow<T> =
        flow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    // -- cart ----------------------------------------------------------------

    fun goToPick() { _ui.update { s -> if (s.stage == SaleStage.Cart) s.copy(stage = SaleStage.Pick, editingPriceId = null) else s } }

    /**
     * An empty cart never opens the Cart stage from Pick.
     */
    fun goToCart() { _ui.update { s -> if (s.lines.isNotEmpty() && s.stage == SaleStage.Pick) s.copy(stage = SaleStage.Cart) else s } }

    /**
     * Leaving for Pay drops any open price edit and clears a previous error message.
     */
    fun goToPay() { _ui.update { s -> if (s.canCheckout && s.stage == SaleStage.Cart) s.copy(stage = SaleStage.Pay, editingPriceId = null, errorRes = null) else s } }

    /**
     * Refused while busy, so the cart cannot be changed while complete() is persisting a snapshot
     * of it.
     */
    fun backToCart() { _ui.update { s -> if (s.stage == SaleStage.Pay && !s.busy) s.copy(stage = SaleStage.Cart, errorRes = null) else s } }

    fun pick(row: StockRow) = _ui.update {
        it.copy(lines = CartMath.add(it.lines, row.product.id, row.product.displayName, row.product.price, row.product.isSet))
    }

    fun setQty(productId: String, qty: Int) = _ui.update { s ->
        val lines = CartMath.setQty(s.lines, productId, qty)
        // Emptying the cart in the Cart stage sends the user back to Pick. In the Pay stage, the
        // stage is kept.
        val emptied = lines.isEmpty() && s.stage == SaleStage.Cart
        // If the line whose price was being edited is gone, editingPriceId is cleared so it never
        // points at a missing line.
        s.copy(
            lines = lines,
            stage = if (emptied) SaleStage.Pick else s.stage,
            editingPriceId = s.editingPriceId?.takeIf { id -> lines.any { it.productId == id } },
        )
    }

    /**
     * Removal goes through setQty with 0, so it gets the same stage and price-edit handling.
     */
    fun removeLine(productId: String) = setQty(productId, 0)

    fun startPriceEdit(productId: String) =
        _ui.update { if (it.lines.any { l -> l.productId == productId }) it.copy(editingPriceId = productId) else it }

    /**
     * A null unitPrice is stored as is. complete() sends it as 0.
     */
    fun setPrice(productId: String, unitPrice: Long?) =
        _ui.update { it.copy(lines = CartMath.setPrice(it.lines, productId, unitPrice)) }

    fun stopPriceEdit() = _ui.update { it.copy(editingPriceId = null) }

    // -- customer & note -----------------------------------------------------

    fun setCustomer(customer: CustomerEntity?) = _ui.update { it.copy(customer = customer) }

    /** Looks the customer up by id and attaches it if found. */
    fun setCustomerById(id: String) {
        // The lookup runs asynchronously. An unknown id leaves the current customer untouched.
        viewModelScope.launch {
            graph.customers.byIdOnce(id)?.let { c -> _ui.update { it.copy(customer = c) } }
        }
    }

    fun setNote(note: String) = _ui.update { it.copy(note = note) }

    // -- payment lines -------------------------------------------------------

    fun setActivePayLine(id: Int) =
        _ui.update { if (it.payLines.any { l -> l.id == id }) it.copy(activePayLineId = id) else it }

    /** Credit needs an attached customer; otherwise the selection is ignored. */
    fun selectPayMethod(id: Int, method: PayMethod) = _ui.update { s ->
        if (method == PayMethod.Credit && s.customer == null) s
        else s.copy(
            payLines = PayLinesMath.selectMethod(s.total, s.payLines, id, method),
            activePayLineId = id,
            errorRes = null,
        )
    }

    /**
     * The error is cleared on each amount edit so a stale message does not outlive the input that
     * caused it.
     */
    fun setPayAmount(id: Int, amount: Long?) =
        _ui.update { it.copy(payLines = PayLinesMath.setAmount(it.payLines, id, amount), errorRes = null) }

    fun addPayLine() = _ui.update { s ->
        val next = PayLinesMath.add(s.payLines)
        // The newly added line becomes the active one.
        s.copy(payLines = next, activePayLineId = next.last().id)
    }

    fun removePayLine(id: Int) = _ui.update { s ->
        val next = PayLinesMath.remove(s.payLines, id)
        // If the active line was removed, the last remaining line becomes active.
        s.copy(payLines = next, activePayLineId = if (s.activePayLineId in next.map { l -> l.id }) s.activePayLineId else next.last().id)
    }

    // -- complete ------------------------------------------------------------

    /**
     * Persists the sale to the outbox once. Refused unless the stage is Pay,
     * nothing is in flight and the current pay check is Ok.
     */
    fun complete() {
        // The draft and the Done summary are built from this one snapshot, not from later state.
        val s = _ui.value
        // A second tap is ignored here, both while the first call is running and after it has
        // succeeded.
        if (s.busy || enqueued || s.stage != SaleStage.Pay) return
        val ok = s.payCheck as? PayCheck.Ok ?: return
        // The latch is set synchronously, before the launch, so two calls in quick succession
        // cannot both enqueue.
        enqueued = true
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                // A missing branch throws IllegalStateException, which the catch below turns into
                // an error and a cleared latch.
                val branchId = checkNotNull(graph.session.activeBranchOnce()) { "no active branch" }
                val total = s.total
                val summary = graph.appContext.getString(
                    R.string.sale_items_summary,
                    s.itemCount,
                    Money.display(total),
                )
                // Retries reuse the same clientSaleId, so every attempt refers to the same sale.
                graph.sales.enqueue(
                    SaleDraft(
                        clientSaleId = clientSaleId,
                        branchId = branchId,
                        customerId = s.customer?.id,
                        lines = s.lines.map { SaleLineInput(it.productId, it.qty, it.unitPrice ?: 0L) },
                        payments = ok.recorded.map { PaymentInput(it.method.wire, it.amount, it.note) },
                        note = s.note.trim().ifEmpty { null },
                        summary = summary,
                    ),
                )
                // Done is shown only after enqueue has returned without throwing.
                _ui.update {
                    it.copy(
                        stage = SaleStage.Done,
                        busy = false,
                        done = DoneSummary(total, ok.recorded, ok.change, s.customer?.name),
                    )
                }
            } catch (e: Exception) {
                // Not persisted: clear the latch so the sale can be retried.
                enqueued = false
                // errorRes maps the exception to a message resource shown on the Pay stage, which
                // stays current so the user can retry.
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
