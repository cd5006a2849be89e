/*
 * Fetches the stock report rows and exposes them, grouped using the branch and product lookups, as
 * one UI state. reload() runs one fetch at a time and writes Loading, then Ready or Failed, into
 * _load. ui combines that with the catalog flows and regroups through StockGrouping whenever any
 * of them emits. The first fetch starts on construction.
 */
package il.co.elravio.amalim.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.StockReportRow
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StockReportViewModel(private val graph: AppGraph) : ViewModel() {
    private val _load = MutableStateFlow<Load<List<StockReportRow>>>(Load.Loading)
    /**
     * Grouped stock — re-grouped whenever the branches/products lookups arrive OR a refresh lands.
     * Stays Loading while the fetch is loading; surfaces a Failed from the fetch untouched.
     */
    val ui: StateFlow<Load<StockGrouped>> = combine(
        _load, graph.catalog.branches(), graph.catalog.products(includeInactive = true),
    ) { load, branches, products ->
        when (load) {
            is Load.Loading -> Load.Loading
            is Load.Failed -> load
            is Load.Ready -> Load.Ready(StockGrouping.group(load.data, branches, products))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), Load.Loading)

    /**
     * Handle to the latest fetch; only reload replaces it.
     */
    private var job: Job? = null
    init { reload() }

    fun reload() {
        // Cancelling the previous fetch keeps an older response from overwriting a newer one.
        job?.cancel()
        job = viewModelScope.launch {
            _load.value = Load.Loading
            try {
                val rows = graph.reports.stock().rows
                if (!isActive) return@launch
                _load.value = Load.Ready(rows)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not reported as a Failed load by the generic
                // catch below.
                throw e
            } catch (e: Exception) {
                if (!isActive) return@launch
                _load.value = Load.Failed(errorRes(e))
            }
        }
    }
}
