/*
 * The typed query feeds two independent paths: a cached-results stream that screens observe, and a
 * refresh loop that runs for the view model's whole lifetime whether or not anything is observing.
 */
package il.co.elravio.amalim.ui.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.CustomerEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Customer search. Results stream from the local cache; each settled (trimmed, debounced)
 * query also asks the customers repository to refresh that query.
 */
class CustomersViewModel(private val graph: AppGraph) : ViewModel() {

    private val queryFlow = MutableStateFlow("")
    val query: StateFlow<String> = queryFlow

    /**
     * Searches on the raw, untrimmed text, switching to a new search flow on every change; the
     * upstream stays active 5 seconds after the last subscriber leaves.
     */
    val results: StateFlow<List<CustomerEntity>> =
        queryFlow
            .flatMapLatest { q -> graph.customers.search(q) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch {
            // Trimming before the distinct check means "ab " followed by "ab" refreshes once; an
            // empty query skips the 300 ms wait, and collectLatest cancels an unfinished refresh
            // when a newer query arrives.
            queryFlow
                .map { it.trim() }
                .distinctUntilChanged()
                .debounce { if (it.isEmpty()) 0L else STABLE }
                .collectLatest { q -> graph.customers.refresh(q) }
        }
    }

    fun setQuery(q: String) {
        queryFlow.value = q
    }

    private companion object {
        const val STABLE = 300L
    }
}
