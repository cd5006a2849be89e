/*
 * Holds the shared loading logic for date-range reports that can be grouped and filtered by
 * branch. Subclasses supply only the fetch function and the default grouping. Filters, the branch
 * list and the result all live in one RangedUi state flow. Each setter changes its field and
 * reloads only when the value differs. Reload turns the range into from/to dates through
 * ReportDates, then publishes Loading, and then Ready or Failed.
 */
package il.co.elravio.amalim.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * בסיס לדוחות בטווח תאריכים עם קיבוץ + סניף: טעינה משותפת.
 */
abstract class RangedReportViewModel<T>(
    graph: AppGraph,
    defaultGroupBy: String,
    private val fetch: suspend (from: String, to: String, groupBy: String, branchId: String?) -> T,
) : ViewModel() {

    private val _ui = MutableStateFlow(RangedUi<T>(groupBy = defaultGroupBy))
    val ui: StateFlow<RangedUi<T>> = _ui
    private var job: Job? = null

    init {
        viewModelScope.launch {
            // The branch list keeps updating for the view model's lifetime, independently of
            // report loads.
            graph.catalog.branches().collect { branches ->
                _ui.update { it.copy(branches = branches) }
            }
        }
        reload()
    }

    fun setRange(range: ReportRange) {
        // Skipping an equal value avoids cancelling an identical request that is already in
        // flight.
        if (_ui.value.range == range) return
        _ui.update { it.copy(range = range) }
        reload()
    }

    fun setGroupBy(groupBy: String) {
        if (_ui.value.groupBy == groupBy) return
        _ui.update { it.copy(groupBy = groupBy) }
        reload()
    }

    /** סינון לפי סניף. */
    fun setBranch(branchId: String?) {
        if (_ui.value.branchId == branchId) return
        _ui.update { it.copy(branchId = branchId) }
        reload()
    }

    fun reload() {
        // Cancelling first means rapid filter changes leave only the latest request able to
        // publish.
        job?.cancel()
        job = viewModelScope.launch {
            _ui.update { it.copy(load = Load.Loading) }
            val current = _ui.value
            val dates = ReportDates.rangeOf(current.range)
            try {
                val data = fetch(dates.from, dates.to, current.groupBy, current.branchId)
                // The isActive checks keep a superseded job from overwriting newer state.
                if (!isActive) return@launch
                _ui.update { it.copy(load = Load.Ready(data)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (!isActive) return@launch
                _ui.update { it.copy(load = Load.Failed(errorRes(e))) }
            }
        }
    }
}
