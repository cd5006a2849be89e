package il.co.elravio.amalim.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.api.DailyReport
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Home screen state, exposed as a `StateFlow` shared while subscribed (5 s grace period).
 */
class HomeViewModel(private val graph: AppGraph) : ViewModel() {

    private val _today = MutableStateFlow<Load<DailyReport>>(Load.Loading)
    private val _stale = MutableStateFlow(false)
    private var loadJob: Job? = null
    // The branch whose report _today holds once it is Ready.
    private var todayBranchId: String? = null

    // Session, branches, failed-sales count and connectivity merged into one value.
    private val base: Flow<Base> = combine(
        graph.session.session, graph.catalog.branches(), graph.sales.failedCount(), graph.connectivity.online,
    ) { session, branches, failed, online -> Base(session, branches, failed, online) }

    // Outbox rows queued for the active branch; empty while no branch is selected.
    private val queued = graph.session.activeBranchId.transformLatest { branchId ->
        emitAll(branchId?.let { graph.sales.queued(it) } ?: flowOf(emptyList()))
    }

    /**
     * queuedTotal is recomputed on every emission from any of the four sources.
     */
    val ui: StateFlow<HomeUi> = combine(base, queued, _today, _stale) { b, queuedRows, today, stale ->
        HomeUi(
            displayName = b.session?.displayName ?: "",
            isManager = b.session?.isManager ?: false,
            activeBranchId = b.session?.activeBranchId,
            branches = b.branches,
            today = today,
            stale = stale,
            queuedCount = queuedRows.size,
            queuedTotal = QueuedSales.sum(queuedRows, graph.json),
            failedCount = b.failed,
            online = b.online,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUi())

    init {
        // Load "today" whenever the active branch is set; distinctUntilChanged so the same
        // branch isn't loaded twice in a row.
        viewModelScope.launch {
            graph.session.activeBranchId.filterNotNull().distinctUntilChanged().collect { load(it) }
        }
        // Reload when connectivity returns. `drop(1)` skips the initial emission.
        viewModelScope.launch {
            // Only offline-to-online transitions trigger a reload, never the current value on
            // subscription.
            graph.connectivity.online.drop(1).filter { it }.collect { refresh() }
        }
    }

    /**
     * Refreshes "today" unless a load is still running or the report is still loading.
     */
    fun onResumed() {
        // Avoids cancelling and restarting a load that is already in flight.
        if (loadJob?.isActive == true) return
        // While Loading the init collector's first load is still pending, so a resume doesn't
        // start a duplicate.
        if (_today.value is Load.Loading) return
        refresh()
    }

    /** Re-resolve the active branch and reload today's report. */
    fun refresh() {
        viewModelScope.launch {
            // Nothing is loaded while no branch is active.
            graph.session.activeBranchOnce()?.let { load(it) }
        }
    }

    fun setBranch(id: String?) {
        // A null id is ignored, so the active branch can't be cleared from here.
        if (id != null) viewModelScope.launch { graph.session.setActiveBranch(id) }
    }

    // Cancels a prior in-flight load. Existing data stays on screen while reloading; only
    // the first load shows Loading.
    private fun load(branchId: String) {
        // Only one load runs at a time; loadJob always points at the latest one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Read inside the coroutine, after any earlier load was cancelled, so it reflects what
            // is on screen when this load starts.
            val hadData = _today.value is Load.Ready
            if (!hadData) _today.value = Load.Loading
            try {
                val report = graph.reports.daily(branchId, Dates.isoDate(Dates.today()))
                // A newer load may have cancelled this one after the request returned; without
                // this check a superseded branch's report could overwrite the current one.
                if (!isActive) return@launch
                _today.value = Load.Ready(report)
                todayBranchId = branchId
                _stale.value = false
            } catch (ce: CancellationException) {
                // Rethrown so cancellation isn't caught by the generic handler below and reported
                // as a failure.
                throw ce
            } catch (e: Exception) {
                if (!isActive) return@launch
                // A network failure while this branch's data is already shown keeps the data and
                // flags it stale; anything else, another branch's report included, switches to the
                // Failed state.
                val messageRes = errorRes(e)
                if (hadData && todayBranchId == branchId && messageRes == R.string.error_network) {
                    _stale.value = true
                } else {
                    _today.value = Load.Failed(messageRes)
                    // The Failed state still marks itself stale on a network error, so the stale
                    // flag alone can't tell "old data shown" from "nothing shown".
                    _stale.value = messageRes == R.string.error_network
                }
            }
        }
    }
}
