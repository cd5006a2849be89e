/*
 * Builds the stock screen's state by merging the session, that branch's stock rows, catalog data
 * and local query, refresh and error flags into one StateFlow that the UI collects. The session's
 * active branch decides which rows are read. setQuery and refresh write the local flags, and a
 * periodic clock lets staleness change without new data. The StateFlow starts from a default
 * StockUi and keeps its upstream running for five seconds after the last collector leaves.
 */
package il.co.elravio.amalim.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Aggregates the stock rows, components, branch catalog, session role and refresh metadata into [StockUi].
 * Switching branch persists the active branch selection through the session store.
 */
class StockViewModel(private val graph: AppGraph) : ViewModel() {
    private val query = MutableStateFlow("")
    private val refreshing = MutableStateFlow(false)
    private val error = MutableStateFlow<Int?>(null)

    /**
     * Null sessions are dropped, so nothing downstream emits and ui stays at its default until a
     * session exists.
     */
    private val session: Flow<UserSession> = graph.session.session.filterNotNull()

    // Re-subscribes to the stock rows whenever the active branch changes.
    private val rows: Flow<List<StockRow>> = session
        .map { it.activeBranchId }
        .distinctUntilChanged()
        .flatMapLatest { branchId -> graph.catalog.stockRows(branchId) }

    /**
     * combine waits until each of the five sources has emitted once, then re-emits on any change
     * with the latest value of the others.
     */
    private val data: Flow<StockData> = combine(
        session,
        rows,
        graph.catalog.components(),
        graph.catalog.branches(),
        graph.catalog.lastRefreshAt,
    ) { currentSession, rowList, components, branches, lastRefreshAt ->
        StockData(
            currentSession.isManager,
            currentSession.activeBranchId,
            branches,
            rowList,
            components,
            lastRefreshAt,
        )
    }

    // Ticks every 30 seconds so staleness is re-evaluated.
    private val now = flow {
        while (true) {
            emit(System.currentTimeMillis())
            // This loop runs only while ui is being collected, because combine drives it under
            // WhileSubscribed.
            delay(30_000L)
        }
    }

    /**
     * A change to query alone refilters the current rows, while allRows keeps the unfiltered list.
     */
    val ui: StateFlow<StockUi> = combine(data, query, refreshing, error, now) { d, q, isRef, err, nowMs ->
        StockUi(
            loaded = true,
            isManager = d.isManager,
            branchId = d.branchId,
            branches = d.branches,
            allRows = d.rows,
            rows = StockLogic.filterRows(d.rows, q),
            components = d.components,
            query = q,
            lastRefreshAt = d.lastRefreshAt,
            stale = StockLogic.isStale(d.lastRefreshAt, nowMs),
            refreshing = isRef,
            errorRes = err,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), StockUi())

    fun setQuery(v: String) {
        query.value = v
    }

    fun setBranch(id: String) {
        viewModelScope.launch {
            // Only the session store is written here; rows switches once the session re-emits with
            // the new activeBranchId.
            graph.session.setActiveBranch(id)
        }
    }

    /** Triggers a manual catalog refresh, surfacing progress and errors. */
    fun refresh() {
        // The flag is set before launching, so a second call made right away is ignored.
        if (refreshing.value) return
        refreshing.value = true
        error.value = null
        viewModelScope.launch {
            try {
                graph.catalog.refresh()
            } catch (ex: Exception) {
                error.value = errorRes(ex)
            } finally {
                // Resetting in finally clears the flag after success or failure, so a later
                // refresh can run.
                refreshing.value = false
            }
        }
    }
}
