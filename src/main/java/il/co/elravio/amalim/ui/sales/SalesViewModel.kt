package il.co.elravio.amalim.ui.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** A queued sale's creation time as an ISO offset date-time in the app's zone. */
internal fun queuedIso(createdAtMillis: Long): String =
    OffsetDateTime
        .ofInstant(Instant.ofEpochMilli(createdAtMillis), Dates.ZONE)
        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** The day a queued sale belongs to. */
internal fun queuedDay(createdAtMillis: Long): LocalDate =
    Instant.ofEpochMilli(createdAtMillis).atZone(Dates.ZONE).toLocalDate()

class SalesViewModel(private val graph: AppGraph) : ViewModel() {
    private val _ui = MutableStateFlow(SalesUi())
    val ui: StateFlow<SalesUi> = _ui

    private fun <T> stateOf(initial: T, flow: Flow<T>): StateFlow<T> =
        flow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), initial)

    val session: StateFlow<UserSession?> = stateOf(null, graph.session.session)
    val branches: StateFlow<List<BranchEntity>> = stateOf(emptyList(), graph.catalog.branches())
    val branchId: StateFlow<String?> = stateOf(null, graph.session.activeBranchId)

    /**
     * When the branch changes, flatMapLatest drops the previous branch's queue and follows the new
     * one.
     */
    val queued: StateFlow<List<OutboxEntity>> = stateOf(
        emptyList(),
        graph.session.activeBranchId.filterNotNull().distinctUntilChanged()
            .flatMapLatest { graph.sales.queued(it) },
    )

    /** Connectivity (read from the shared graph's monitor). */
    val online: StateFlow<Boolean> = graph.connectivity.online

    /** Worker id → display name. */
    val workerNames: StateFlow<Map<String, String>> = WorkerNames(graph, viewModelScope).names

    init {
        // Load server history whenever the branch or the viewed date changes.
        viewModelScope.launch {
            // collectLatest cancels any in-flight load as soon as a new branch or date pair
            // arrives, so an older result never overwrites a newer one.
            graph.session.activeBranchId.filterNotNull().distinctUntilChanged()
                .combine(_ui.map { it.date }.distinctUntilChanged()) { b, d -> b to d }
                .collectLatest { (b, d) -> load(b, d) }
        }
        // Refetch after the network comes back if the last load failed.
        viewModelScope.launch {
            // drop(1) skips the value present at subscription, so only a later switch to online
            // triggers a refetch, and only if the last load failed.
            online.drop(1).filter { it }.collect { if (_ui.value.live is Load.Failed) reload() }
        }
    }

    fun setDate(date: LocalDate) = _ui.update { it.copy(date = date) }

    fun prevDay() = setDate(_ui.value.date.minusDays(1))

    fun nextDay() {
        val next = _ui.value.date.plusDays(1)
        // The date never moves past today; prevDay has no lower bound.
        if (!next.isAfter(Dates.today())) setDate(next)
    }

    /** Refetch the viewed date for the active branch, if there is one. */
    fun reload() {
        viewModelScope.launch {
            // This does nothing when there is no active branch.
            val b = graph.session.activeBranchOnce() ?: return@launch
            load(b, _ui.value.date)
        }
    }

    fun setBranch(branchId: String) {
        viewModelScope.launch { graph.session.setActiveBranch(branchId) }
    }

    /** Fetch the server sales for [date]; fails right away when offline. */
    private suspend fun load(branchId: String, date: LocalDate) {
        // Loading is set before the offline check, so the state always passes through Loading even
        // when it fails at once.
        _ui.update { it.copy(live = Load.Loading) }
        if (!graph.connectivity.online.value) {
            _ui.update { it.copy(live = Load.Failed(R.string.sales_offline_banner)) }
            return
        }
        val result = try {
            Load.Ready(graph.sales.salesOf(Dates.isoDate(date), branchId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Load.Failed(errorRes(e))
        }
        // A retry that ends after a branch or date switch leaves the newer load's result alone.
        if (graph.session.activeBranchOnce() == branchId && _ui.value.date == date) {
            _ui.update { it.copy(live = result) }
        }
    }
}
