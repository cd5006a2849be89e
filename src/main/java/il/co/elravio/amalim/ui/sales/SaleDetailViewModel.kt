/*
 * Holds the sale detail screen's state in one MutableStateFlow that loading and the void dialog
 * actions update. The customer stream is derived from that state: it follows the sale's customerId
 * and switches lookups when the id changes, so it shows null while the sale is loading or failed.
 * Product names, worker names and connectivity are separate shared streams. The sale is fetched
 * once at construction, and load() can be called again to retry.
 */
package il.co.elravio.amalim.ui.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.errorRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Presentation logic for the sale detail screen: loads the sale, resolves its
 * customer and drives the void dialog.
 */
class SaleDetailViewModel(
    private val graph: AppGraph,
    private val saleId: String,
) : ViewModel() {

    /**
     * Every change goes through update, so coroutines that finish at overlapping times each
     * rewrite only their own fields.
     */
    private val _ui = MutableStateFlow(SaleDetailUi())
    val ui: StateFlow<SaleDetailUi> = _ui

    /** product id → display name for the line items. */
    val productNames: StateFlow<Map<String, String>> = stateOf(
        emptyMap(),
        graph.catalog.products(true)
            .map { list -> list.associate { it.id to it.displayName } },
    )

    /** Customer of the loaded sale, null while unknown. */
    val customer: StateFlow<CustomerEntity?> = stateOf(
        null,
        _ui
            .map { it.sale.dataOrNull?.customerId }
            .distinctUntilChanged()
            .transformLatest { id ->
                emitAll(if (id == null) flowOf(null) else graph.customers.byId(id))
            },
    )

    /** `workerId → fullName` lookup. */
    val workerNames: StateFlow<Map<String, String>> = WorkerNames(graph, viewModelScope).names

    val online: StateFlow<Boolean> = graph.connectivity.online

    init {
        load()
    }

    /** Shares [flow] while subscribed, keeping the latest value for 5 s after the last subscriber. */
    private fun <T> stateOf(initial: T, flow: Flow<T>): StateFlow<T> =
        flow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    fun load() {
        viewModelScope.launch {
            // Clears any earlier void error so it does not outlive a reload.
            _ui.update { it.copy(sale = Load.Loading, errorRes = null) }
            val sale = try {
                Load.Ready(graph.sales.sale(saleId))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Load.Failed(errorRes(e))
            }
            _ui.update { it.copy(sale = sale) }
        }
    }

    /** Opens the void dialog with a fresh, empty reason. */
    fun openVoid() = _ui.update { it.copy(voidDialog = true, reason = "", errorRes = null) }

    /**
     * Ignored while a void request is running, so the dialog stays open until the result arrives.
     */
    fun closeVoid() = _ui.update { if (it.busy) it else it.copy(voidDialog = false, errorRes = null) }

    fun setReason(reason: String) = _ui.update { it.copy(reason = reason) }

    /**
     * Confirms the void with the trimmed reason and shows the returned sale on
     * success. Requires a non-blank reason and a sale that is not already voided.
     */
    fun confirmVoid() {
        val current = _ui.value
        // The busy check blocks double submits, and the reason is read from this snapshot, so
        // edits made after confirming are not sent.
        if (current.busy || current.reason.isBlank() || current.isVoided) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                // The trimmed reason is sent, so "  dup  " is sent as "dup".
                val voided = graph.sales.voidSale(saleId, current.reason.trim())
                _ui.update {
                    it.copy(sale = Load.Ready(voided), voidDialog = false, busy = false)
                }
            } catch (e: Exception) {
                // On failure the dialog stays open with the error, so the user can retry.
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }

}
