package il.co.elravio.amalim.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Catalog browser: products searched by name and grouped by kind. Combines
 * the session (manager flag), the product list and a local search query.
 */
class CatalogViewModel(
    graph: AppGraph,
) : ViewModel() {
    private val query = MutableStateFlow("")

    /**
     * Nothing emits until a session exists, since nulls are filtered out; 5000 ms keeps upstream
     * alive across brief unsubscribes such as rotation.
     */
    val ui: StateFlow<CatalogUi> =
        combine(graph.session.session.filterNotNull(), graph.catalog.products(true), query) { s, products, q ->
            CatalogUi(
                loaded = true,
                isManager = s.isManager,
                total = products.size,
                groups = CatalogLogic.groupByKind(products, q),
                query = q,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), CatalogUi())

    /**
     * Each query change regroups the full product list.
     */
    fun setQuery(v: String) {
        query.value = v
    }
}
