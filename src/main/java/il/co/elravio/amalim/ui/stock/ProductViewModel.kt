package il.co.elravio.amalim.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.MovementDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.availableOf
import il.co.elravio.amalim.ui.components.errorRes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * State for one product's screen: its stock in the active branch, the per-branch levels
 * (managers only, not for sets) and the movement ledger.
 */
class ProductViewModel(
    private val graph: AppGraph,
    private val productId: String,
) : ViewModel() {

    private val movements = MutableStateFlow<Load<List<MovementDto>>>(Load.Loading)

    /**
     * No state is emitted until a session exists, and the ui holds its initial ProductUi until
     * then.
     */
    private val session = graph.session.session.filterNotNull()

    private val branchId = session.map { it.activeBranchId }.distinctUntilChanged()

    /**
     * flatMapLatest drops the previous branch's stock rows as soon as the branch changes, so an
     * old branch never overwrites the new one.
     */
    private val rows = branchId.flatMapLatest { graph.catalog.stockRows(it) }

    // Available and reserved quantity of this product in the active branch; (0, 0) when it has no row there.
    private val branchState = rows
        .combine(graph.catalog.components()) { rows, components ->
            val row = rows.firstOrNull { it.product.id == productId }
            // A product with no row in this branch counts as nothing available and nothing
            // reserved, rather than unknown.
            if (row == null) 0 to 0
            else availableOf(row, rows, components) to row.reservedQty
        }

    // Stock of this product at every branch that has a level for it.
    private val levels = combine(graph.catalog.levelsOf(productId), graph.catalog.branches()) { stockLevels, branches ->
        branches.mapNotNull { b ->
            stockLevels.find { it.branchId == b.id }?.let { BranchLevel(b.id, b.name, it.qty, it.reservedQty) }
        }
    }

    private val data = combine(
        session,
        graph.catalog.product(productId),
        branchState,
        levels,
    ) { session, product, state, levels ->
        val (available, reserved) = state
        ProductData(
            product,
            session.isManager,
            session.activeBranchId,
            available,
            reserved,
            if (session.isManager && product != null && !product.isSet) levels else emptyList(),
        )
    }

    /**
     * The ui stays subscribed for five seconds after the last collector leaves, so a quick
     * configuration change does not restart every upstream flow.
     */
    val ui: StateFlow<ProductUi> = combine(data, movements) { data, moves ->
        ProductUi(true, data.product, data.isManager, data.branchId, data.available, data.reserved, data.levels, moves)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ProductUi())

    init {
        // Reload the movement ledger whenever the active branch changes.
        viewModelScope.launch {
            // Each distinct branch triggers a reload here, since distinctUntilChanged keeps
            // repeated emissions of the same branch from refetching.
            branchId.collect { b -> loadMovements(b) }
        }
    }

    fun retryMovements() {
        viewModelScope.launch {
            // If there is no active branch, the retry does nothing and the ledger keeps its failed
            // state.
            graph.session.activeBranchOnce()?.let { loadMovements(it) }
        }
    }

    /**
     * Sets Loading before the fetch so a retry or a branch switch shows progress instead of the
     * previous branch's ledger. A load that ends after the branch has changed, such as a retry
     * still running at the switch, leaves the new branch's ledger alone.
     */
    internal suspend fun loadMovements(branch: String) {
        movements.value = Load.Loading
        val loaded = try {
            Load.Ready(graph.stock.movements(branch, productId))
        } catch (e: Exception) {
            Load.Failed(errorRes(e))
        }
        if (graph.session.activeBranchOnce() == branch) movements.value = loaded
    }
}
