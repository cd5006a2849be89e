/*
 * Loads preorders whenever the active branch, status filter, trimmed search query or reload
 * counter changes, and publishes the result through one UI state flow. The setters write status
 * and query into that state, and the init block reads them back with distinctUntilChanged before
 * combining them with the branch and reload triggers. collectLatest cancels a running load when a
 * newer trigger arrives.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Preorder queue for the active branch, filtered by status and a debounced search query. */
@OptIn(FlowPreview::class)
class PreordersViewModel(private val graph: AppGraph) : ViewModel() {
    private val _ui = MutableStateFlow(PreordersUi())
    val ui: StateFlow<PreordersUi> = _ui
    private var loadedOnce = false
    /**
     * Each reload increments this counter, so combine emits again even when no filter has changed.
     */
    private val reloads = MutableStateFlow(0)

    fun setStatus(status: String) = _ui.update { it.copy(status = status) }
    fun setQuery(q: String) = _ui.update { it.copy(query = q) }
    fun reload() = reloads.update { it + 1 }

    init {
        viewModelScope.launch {
            combine(
                graph.session.activeBranchId,
                _ui.map { it.status }.distinctUntilChanged(),
                _ui.map { it.query.trim() }.distinctUntilChanged().debounce { if (it.isEmpty()) 0L else 300L },
                reloads,
            ) { branch, status, q, _ -> Triple(branch, status, q) }
                .collectLatest { (branch, status, q) -> load(branch, status, q) }
        }
    }

    /**
     * The first showing is skipped because init already starts a load; later showings refresh the
     * list.
     */
    fun onShown() {
        if (loadedOnce) reload()
    }

    private suspend fun load(branch: String?, status: String, q: String) {
        _ui.update { it.copy(load = Load.Loading) }
        val r = runCatching {
            graph.preorders.list(branch, status, q.takeIf { it.isNotEmpty() })
        }
        // This is set after failures too, so a failed first load still lets later showings
        // refresh.
        loadedOnce = true
        _ui.update {
            // Success becomes Ready with the list, and any caught exception becomes Failed with
            // its mapped error resource.
            it.copy(load = r.fold({ x: List<PreorderDto> -> Load.Ready(x) }, { e -> Load.Failed(errorRes(e)) }))
        }
    }
}
