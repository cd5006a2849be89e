/*
 * Loads the supplier debts report into a state flow that the screen observes, starting as soon as
 * the view model is created. Each reload cancels the previous request, so only the newest request
 * can publish Ready or Failed.
 */
package il.co.elravio.amalim.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.DebtsReport
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DebtsReportViewModel(private val graph: AppGraph) : ViewModel() {

    private val _ui = MutableStateFlow<Load<DebtsReport>>(Load.Loading)
    val ui: StateFlow<Load<DebtsReport>> = _ui
    private var job: Job? = null

    init { reload() }

    fun reload() {
        job?.cancel()
        job = viewModelScope.launch {
            _ui.value = Load.Loading
            try {
                val report = graph.reports.supplierDebts()
                // The isActive checks stop a cancelled job from overwriting the newer job's state,
                // and cancellation is rethrown instead of being shown as Failed.
                if (!isActive) return@launch
                _ui.value = Load.Ready(report)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (!isActive) return@launch
                _ui.value = Load.Failed(errorRes(e))
            }
        }
    }
}
